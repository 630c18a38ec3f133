/*
 * Drives a Google Play Billing in-app purchase for Unity as a chain of asynchronous steps: connect
 * a BillingClient, query SKU details for a list of product ids, launch the billing flow for one
 * product, then consume or acknowledge the purchase that comes back. requestPurchaseGoodsInterface
 * is the entry point. It caches both request JSON strings so each later callback can resume the
 * chain from wherever the connection and product-info flags say it stopped. Results are reported
 * to Unity through sendUnityPurchaseResponse with a PurchaseResponseCode. buyProductId and
 * isConsumable carry the pending purchase from the launch of the billing flow to the purchase
 * listener.
 */
package com.td.unitylibrary;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppPurchaseMain extends GoogleInAppPurchaseBase {

    //全局Handler
    private static final Handler handler = new Handler(Looper.getMainLooper());

    //是否连接成功标志
    private boolean isBillingSetupComplete = false;

    //是否获取商品信息成功标志
    private boolean isProductsInfoSuccess = false;

    //google库
    private BillingClient billingClient;

    //监听事件
    private GoogleBillingClientStateListener googleBillingClientStateListener;

    //重连时间
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    /**
     * The reconnect delay starts at 1 s and doubles after each failed setup, up to this 15-minute
     * ceiling of 900000 ms. reconnectMilliseconds holds the delay for the next attempt and is
     * reset to the start value on success.
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L * 60L * 1000L;
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    // 购买商品的缓存
    private String cacheProductIdsJson;
    /**
     * Both strings are kept from the last requestPurchaseGoodsInterface call because the connect
     * and query steps finish in callbacks that read them later. The ids JSON feeds
     * requestProductsInfo after setup, and the product JSON feeds requestProductPurchase after the
     * query.
     */
    private String cacheProductJson;

    // SkuDetails数据
    private Map<String, SkuDetails> skuDetailsLiveDataMap;
    /**
     * SkuDetails are keyed by product id; receiveProducts fills the map and
     * onRequestProductPurchase reads it. cacheRequestList keeps the ids of the latest query so
     * receiveProducts can walk them in request order.
     */
    private String[] cacheRequestList;

    /**
     * Non-null only between launching a billing flow and handling its result. The purchase
     * listener uses it to find the matching purchase and ignores success or failure results while
     * it is null. isConsumable chooses consume or acknowledge for that purchase.
     */
    private String buyProductId;
    private boolean isConsumable;

    /************************************* 丢给unity的方法 ************************************************/
    public void requestPurchaseGoodsInterface(String cacheProductIdsJson, String cacheProductJson) {
        //记录下当前的缓存
        this.cacheProductIdsJson = cacheProductIdsJson;
        this.cacheProductJson = cacheProductJson;

        //判断是否本地配置成功
        if (isSupportedPurchase()) {
            // Picks the first missing step. With no connection it connects, and setup success then
            // queries products and buys. With a connection but no product info it queries, and the
            // query result then buys. With both it buys at once, using the SkuDetails already in
            // the map.
            if (isBillingConnectSuccess()) {
                printLog("Google Play连接成功");
                if (isRequestProductsInfoSuccess()) {
                    printLog("商品信息获取成功直接购买");
                    requestProductPurchase(cacheProductJson);
                } else {
                    printLog("商品信息未获取，请求获取商品");
                    requestProductsInfo(cacheProductIdsJson);
                }
            } else {
                printLog("Google Play未连接，请求连接");
                requestPurchaseConnect();
            }
        } else {
            printLog("本地设置不支持");
            sendUnityPurchaseResponse(PurchaseResponseCode.NOT_SUPPORT_PURCHASE, "NOT_SUPPORT_PURCHASE");
        }
    }
    /************************************* 丢给unity的方法 ************************************************/

    //判断Google连接是否成功
    private boolean isBillingConnectSuccess() {
        // Set true by a successful setup and set false on disconnect. A false value makes the
        // entry point rebuild the client through requestPurchaseConnect.
        return isBillingSetupComplete;
    }

    //判断之前的商品信息是否获取成功
    private boolean isRequestProductsInfoSuccess() {
        // Set true at the end of sendProductInfo and set false when a SKU query fails. While it is
        // true, the entry point skips the query entirely.
        return isProductsInfoSuccess;
    }

    //创建计费客户端并连接Google Play
    private void requestPurchaseConnect() {
        // Every call builds a fresh map and a fresh BillingClient, so SkuDetails from an earlier
        // connection are dropped; onBillingServiceSuccess re-queries them once setup finishes.
        // GooglePurchasesUpdatedListener receives every purchase result for this client, and
        // pending purchases are enabled on the builder.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                skuDetailsLiveDataMap = new HashMap<>();
                googleBillingClientStateListener = new GoogleBillingClientStateListener();
                billingClient = BillingClient.newBuilder(UnityTool.getInstance().getUnityActivity())
                        .setListener(new GooglePurchasesUpdatedListener()).enablePendingPurchases().build();
                billingClient.startConnection(googleBillingClientStateListener);
            }
        });
    }

    /********************************** 对应3个回调方法（连接成功，连接失败，需要重连） start**********************************************/

    //连接成功
    private void onBillingServiceSuccess() {
        //重置重连时间，并标记连接成功
        reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
        isBillingSetupComplete = true;

        // 连接成功后直接请求商品信息
        requestProductsInfo(cacheProductIdsJson);

        // 通知U3D，连接成功
        sendUnityPurchaseResponse(PurchaseResponseCode.SERVICE_SUCCESS, "Success");

        printLog("请求Google Play连接成功，再请求商品信息");
    }

    //连接失败
    private void onBillingServiceUnavailable(String debugMessage) {
        // 通知U3D，计费服务不可用，由U3D处理
        sendUnityPurchaseResponse(PurchaseResponseCode.SERVICE_UNAVAILABLE, debugMessage);
    }

    //断开连接
    private void onBillingServiceDisconnect() {
        isBillingSetupComplete = false;
        // Google Play服务断开连接时，通知Unity，让Unity去处理
        // 不对内部直接重连
        sendUnityPurchaseResponse(PurchaseResponseCode.SERVICE_DISCONNECTED, "BillingService Disconnect");
    }

    //内部重连直接调用，重连间隔逐次翻倍，不超过上限
    private void onBillingServiceRetry() {
        // Retries on the static main-looper handler, reusing the existing client and state
        // listener. The delay used now is the current value, and the doubled value is stored for
        // the next failure. Example: delays run 1000, 2000, 4000 ms and so on; after 512000 ms the
        // next doubling gives 1024000, which min caps to 900000 for every later attempt.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                billingClient.startConnection(googleBillingClientStateListener);
            }
        }, reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }
    /********************************** 对应3个回调方法（连接成功，连接失败，需要重连） end**********************************************/


    //请求商品信息
    private void requestProductsInfo(String productIdsJson) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Expects JSON of the form {"productIds":[...]}. If parsing fails before the array
                // is allocated, the parse-error code is sent, and since productIds stays null the
                // null-data code is sent as well. An empty array still goes on to a query with an
                // empty list.
                String[] productIds = null;
                try {
                    // 数据处理
                    JSONArray productIdArray = (new JSONObject(productIdsJson)).getJSONArray("productIds");
                    productIds = new String[productIdArray.length()];
                    for (int i = 0; i < productIdArray.length(); ++i) {
                        productIds[i] = productIdArray.getString(i);
                    }
                } catch (Exception e) {
                    // 通知U3D，请求商品信息失败，由U3D处理
                    sendUnityPurchaseResponse(PurchaseResponseCode.PRODUCTS_INFO_JSON_PARSING_ERROR, String.format("RequestProductsInfo 数据传输错误：%s", e.getMessage()));
                }

                // 开始调用
                if (productIds != null) {
                    onRequestProductsInfo(productIds);
                } else {
                    // 通知U3D，请求商品信息失败，由U3D处理
                    sendUnityPurchaseResponse(PurchaseResponseCode.PRODUCTS_INFO_JSON_DATA_NULL, String.format("RequestProductsInfo 数据解析错误：%s", productIdsJson));
                }
            }
        });
    }

    private void onRequestProductsInfo(String[] productIds) {
        // Stores the requested ids for receiveProducts, then queries them all in one call as
        // one-time INAPP products. The listener runs when Google Play answers.
        List<String> skuList = new ArrayList<>(Arrays.asList(productIds));
        cacheRequestList = productIds;

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // Only an OK result is turned into product info. Any other code clears the info
                // flag, so the next entry call queries again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    receiveProducts(list);
                } else {
                    isProductsInfoSuccess = false;
                    // 通知U3D，请求商品信息失败
                    sendUnityPurchaseResponse(PurchaseResponseCode.PRODUCTS_INFO_QUERY_SKU_ERROR, billingResult.getDebugMessage());
                    printLog("收到商品信息失败，失败信息：" + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Walks the requested ids rather than the returned list, so the output keeps request order,
     * and matches each id by a linear search of the returned SkuDetails. Found ids are stored in
     * skuDetailsLiveDataMap and become SkuItems. Ids that Google Play did not return go to
     * invalidIds. Empty ids are skipped and appear in neither list.
     */
    private void receiveProducts(List<SkuDetails> list) {
        ArrayList<SkuItem> items = new ArrayList<>();
        ArrayList<String> invalidIds = new ArrayList<>();
        for (String productId : cacheRequestList) {
            if (!TextUtils.isEmpty(productId)) {
                SkuDetails skuDetails = null;
                for (SkuDetails details : list) {
                    if (details.getSku().equals(productId)) {
                        skuDetails = details;
                        break;
                    }
                }
                if (skuDetails == null) {
                    invalidIds.add(productId);
                    printLog("未找到该产品信息:" + productId);
                } else {
                    skuDetailsLiveDataMap.put(productId, skuDetails);

                    String price = skuDetails.getPrice();
                    SkuItem skuItem = new SkuItem();
                    skuItem.productId = productId;
                    skuItem.title = skuDetails.getTitle();
                    skuItem.desc = skuDetails.getDescription();
                    skuItem.price = price;
                    // formatPrice gets the same formatted price string as price.
                    skuItem.formatPrice = price;
                    skuItem.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
                    skuItem.skuType = skuDetails.getType();
                    items.add(skuItem);
                }
            }
        }

        sendProductInfo(items, invalidIds);
    }


    private void sendProductInfo(ArrayList<SkuItem> items, ArrayList<String> invalidIds) {
        JSONObject jsonSkuItems = new JSONObject();
        try {
            JSONArray skuItems = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                SkuItem skuItem = items.get(i);
                JSONObject jo = new JSONObject();
                jo.put("productId", skuItem.productId);
                jo.put("title", skuItem.title);
                jo.put("desc", skuItem.desc);
                jo.put("price", skuItem.price);
                jo.put("formatPrice", skuItem.formatPrice);
                jo.put("priceCurrencyCode", skuItem.priceCurrencyCode);
                jo.put("skuType", skuItem.skuType);
                skuItems.put(jo);
            }

            JSONArray ids = new JSONArray();
            for (int i = 0; i < invalidIds.size(); i++) {
                String id = invalidIds.get(i);
                ids.put(id);
            }

            jsonSkuItems.put("skuItems", skuItems);
            // An empty invalid list is sent as ["0"] rather than []. Example: requesting a and b
            // when only a is returned gives invalidIds ["b"]; if both are returned it gives ["0"].
            if (ids.length() == 0) {
                ids.put("0");
            }
            jsonSkuItems.put("invalidIds", ids);

            // 在这里表示请求商品信息成功了，直接购买商品，属于是快速购买
            requestProductPurchase(cacheProductJson);

            // 通知U3D，请求商品信息成功
            sendUnityPurchaseResponse(PurchaseResponseCode.PRODUCTS_INFO_SEND_JSON_SUCCESS, jsonSkuItems.toString());
            printLog("请求商品信息成功，再请求购买");

        } catch (JSONException e) {
            // 通知U3D，请求商品信息失败
            sendUnityPurchaseResponse(PurchaseResponseCode.PRODUCTS_INFO_SEND_JSON_ERROR, e.getMessage());
        }
        // Sits after the try, so the flag becomes true whether or not building the JSON succeeded.
        isProductsInfoSuccess = true;
    }


    //请求购买商品
    private void requestProductPurchase(String productJson) {
        // 通过uiHandler投递执行购买请求
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects JSON with a string productId and a boolean isConsumable. A missing
                    // key or a wrong type lands in the catch and is reported as a purchase JSON
                    // error.
                    JSONObject jsonProduct = new JSONObject(productJson);
                    String productId = jsonProduct.getString("productId");
                    boolean isConsume = jsonProduct.getBoolean("isConsumable");
                    onRequestProductPurchase(productId, isConsume);
                } catch (Exception e) {
                    // 通知Unity，购买商品失败
                    sendUnityPurchaseResponse(PurchaseResponseCode.PRODUCTS_PURCHASE_JSON_ERROR, e.getMessage());
                }
            }
        });
    }

    private void onRequestProductPurchase(String productId, boolean isConsume) {
        // Only products returned by the latest SKU query can be bought. An id absent from the map
        // is reported instead of launching a flow.
        SkuDetails skuDetails = skuDetailsLiveDataMap.get(productId);
        if (skuDetails != null) {
            //记录购买的商品
            buyProductId = productId;
            isConsumable = isConsume;

            //请求支付
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            billingClient.launchBillingFlow(UnityTool.getInstance().getUnityActivity(), flowParams);
            // Sent after launchBillingFlow returns. Its BillingResult is not checked, so ShowView
            // reports only that the launch was requested.
            sendUnityPurchaseResponse(PurchaseResponseCode.PRODUCTS_PURCHASE_SHOW_VIEW, "ShowView");
        } else {
            sendUnityPurchaseResponse(PurchaseResponseCode.PRODUCTS_PURCHASE_SKU_DETAILS_NULL, "Can not find SkuDetails");
        }
    }

    //=============================监听=====================================
    /**
     * 连接监听
     */
    public class GoogleBillingClientStateListener implements BillingClientStateListener {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // OK completes setup. The two unavailable codes are passed to Unity without a retry.
            // Any other code schedules a delayed reconnect with backoff.
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    onBillingServiceSuccess();
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    onBillingServiceUnavailable(billingResult.getDebugMessage());
                    break;
                default:
                    onBillingServiceRetry();
                    break;
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            onBillingServiceDisconnect();
        }
    }

    /**
     * 支付监听类
     */
    public class GooglePurchasesUpdatedListener implements PurchasesUpdatedListener {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // A null purchase list is reported on its own, whatever the response code.
            // ITEM_ALREADY_OWNED is treated like OK, so an owned item goes through the same
            // consume or acknowledge handling.
            if (purchases != null) {
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    case BillingClient.BillingResponseCode.OK:
                        onPurchasesSuccess(purchases);
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        onPurchasesCancel();
                        break;
                    default:
                        onPurchasesFailed(billingResult.getDebugMessage(), purchases);
                        break;
                }
            } else {
                onPurchasesListNull();
            }
        }
    }

    /**
     * 开始消耗、确认此次订单
     */
    private void onPurchasesSuccess(List<Purchase> purchases) {
        // Reports success, then clears buyProductId before the asynchronous consume or acknowledge
        // starts, so a later success callback for the same flow is ignored.
        if (buyProductId != null) {
            sendUnityPurchaseResponse(PurchaseResponseCode.PURCHASE_RETURN_SUCCESS, buyProductId);
            String productId = buyProductId;
            buyProductId = null;
            String token = null;
            // Takes the token of the first PURCHASED purchase whose SKU contains the product id.
            // contains is a substring test, so the id coin also matches a SKU coin_pack. A
            // purchase in any other state, such as pending, yields no token and ends in the
            // null-token report.
            for (Purchase purchase : purchases) {
                List<String> skus = purchase.getSkus();
                for (String sku : skus) {
                    if (sku.contains(productId)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            token = purchase.getPurchaseToken();
                            break;
                        }
                    }
                    if (token != null) {
                        break;
                    }
                }
            }
            if (token != null) {
                // isConsumable comes from the product JSON. Consumables are consumed so they can
                // be bought again, and other products are only acknowledged.
                if (isConsumable) {
                    onHandlingProductConsume(token, productId);
                } else {
                    onHandlingProductAcknowledge(token, productId);
                }
            } else {
                onHandlingProductTokenNull(productId);
            }
        }
    }

    private void onPurchasesListNull() {
        sendUnityPurchaseResponse(PurchaseResponseCode.PURCHASE_RETURN_LIST_NULL, "onPurchasesUpdated 返回的 Purchase list 数据为空");
    }

    private void onPurchasesFailed(String debugMessage, List<Purchase> purchases) {
        // Failure is reported only while a purchase is pending; a result with no recorded product
        // is dropped.
        if (buyProductId != null) {
            sendUnityPurchaseResponse(PurchaseResponseCode.PURCHASE_RETURN_FAILED, String.format("购买失败：列表内容是：%s", purchases.toString()));
            onClearProductId();
        }
    }

    /**
     * Cancel is reported even when no purchase is pending, and it clears any recorded product.
     */
    private void onPurchasesCancel() {
        sendUnityPurchaseResponse(PurchaseResponseCode.PURCHASE_RETURN_CANCEL, "购买取消");
        buyProductId = null;
    }

    private void onHandlingProductConsume(String purchaseToken, String productId) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onHandlingConsumablesSuccess(productId);
                } else {
                    onHandlingConsumableError(billingResult.getDebugMessage());
                }
            }
        };

        // The listener captures productId, so the success message still names the product after
        // buyProductId has been cleared.
        billingClient.consumeAsync(consumeParams, listener);
    }

    private void onHandlingProductAcknowledge(String purchaseToken, String productId) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        final AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onHandlingAcknowledgeSuccess(productId);
                } else {
                    onHandlingAcknowledgeError(billingResult.getDebugMessage());
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    private void onHandlingProductTokenNull(String productId) {
        sendUnityPurchaseResponse(PurchaseResponseCode.HANDING_PRODUCE_TOKEN_NULL, String.format("处理商品的 Token 为空：%s", productId));
        onClearProductId();
    }

    private void onHandlingConsumablesSuccess(String productId) {

        sendUnityPurchaseResponse(PurchaseResponseCode.HANDING_CONSUME_SUCCESS, String.format("消耗品处理成功 产品ID：%s", productId));
    }

    private void onHandlingConsumableError(String debugMessage) {
        sendUnityPurchaseResponse(PurchaseResponseCode.HANDING_CONSUME_ERROR, "消耗品处理失败:" + debugMessage);
    }

    private void onHandlingAcknowledgeSuccess(String productId) {
        sendUnityPurchaseResponse(PurchaseResponseCode.HANDING_ACKNOWLEDGE_SUCCESS, String.format("非消耗品产品ID：%s", productId));
    }

    private void onHandlingAcknowledgeError(String debugMessage) {
        sendUnityPurchaseResponse(PurchaseResponseCode.HANDING_ACKNOWLEDGE_ERROR, String.format("非消耗品处理失败：%s", debugMessage));
    }

    /**
     * 重置购买状态为最初状态的时候
     */
    private void onClearProductId() {
        // Used by the failure paths, so later purchase results are ignored until the next billing
        // flow is launched.
        buyProductId = null;
    }

    /**
     * 返回计费结果码对应的文本
     *
     * @param responseCode 计费结果码
     */
    private String GetResponseText(int responseCode) {
        // Maps a billing response code to its constant name, and returns UnKnown for any code not
        // listed.
        String text;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                text = "BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                text = "DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                text = "ERROR";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                text = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                text = "ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                text = "ITEM_NOT_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                text = "ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.OK:
                text = "OK";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                text = "SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                text = "SERVICE_TIMEOUT";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                text = "SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                text = "USER_CANCELED";
                break;
            default:
                text = "UnKnown";
                break;
        }

        return text;
    }

    //判断当前设备是否支持内购
    private boolean isSupportedPurchase() {
        // Always returns true, so requestPurchaseGoodsInterface never takes its
        // NOT_SUPPORT_PURCHASE branch.
        return true;
    }
}
