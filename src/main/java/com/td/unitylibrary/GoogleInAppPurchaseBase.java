/*
 * Shared base for the Google in-app purchase bridge. It defines the integer result codes reported
 * for each purchase stage, from service connection through product queries, the purchase itself
 * and consume or acknowledge. It also keeps a main-thread Handler. sendUnityPurchaseResponse wraps
 * a code and a JSON payload into one JSON string and sends it to the Unity method
 * ReceiveProductPurchaseInfo. printLog shows a message as a toast, posted through that Handler.
 */
package com.td.unitylibrary;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntDef;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppPurchaseBase {

    private static final String LOG_TAG = "内购 Android";
    private final boolean isPrintLog = false;

    /**
     * IntDef lets lint check int values marked with this annotation against the listed codes. The
     * values are grouped by stage: -1 means no purchase support, 0–2 are service connection, 3–7
     * product info, 8–10 starting a purchase, 11–14 the purchase result, and 15–19 token handling.
     */
    @IntDef({PurchaseResponseCode.NOT_SUPPORT_PURCHASE, PurchaseResponseCode.SERVICE_SUCCESS,
            PurchaseResponseCode.SERVICE_UNAVAILABLE, PurchaseResponseCode.SERVICE_DISCONNECTED,
            PurchaseResponseCode.PRODUCTS_INFO_JSON_PARSING_ERROR, PurchaseResponseCode.PRODUCTS_INFO_JSON_DATA_NULL,
            PurchaseResponseCode.PRODUCTS_INFO_QUERY_SKU_ERROR, PurchaseResponseCode.PRODUCTS_INFO_SEND_JSON_SUCCESS,
            PurchaseResponseCode.PRODUCTS_INFO_SEND_JSON_ERROR, PurchaseResponseCode.PRODUCTS_PURCHASE_JSON_ERROR,
            PurchaseResponseCode.PRODUCTS_PURCHASE_SKU_DETAILS_NULL, PurchaseResponseCode.PRODUCTS_PURCHASE_SHOW_VIEW,
            PurchaseResponseCode.PURCHASE_RETURN_SUCCESS, PurchaseResponseCode.PURCHASE_RETURN_LIST_NULL,
            PurchaseResponseCode.PURCHASE_RETURN_FAILED, PurchaseResponseCode.PURCHASE_RETURN_CANCEL,
            PurchaseResponseCode.HANDING_PRODUCE_TOKEN_NULL, PurchaseResponseCode.HANDING_CONSUME_SUCCESS,
            PurchaseResponseCode.HANDING_CONSUME_ERROR, PurchaseResponseCode.HANDING_ACKNOWLEDGE_SUCCESS,
            PurchaseResponseCode.HANDING_ACKNOWLEDGE_ERROR})
    public @interface PurchaseResponseCode {
        int NOT_SUPPORT_PURCHASE = -1;
        int SERVICE_SUCCESS = 0;
        int SERVICE_UNAVAILABLE = 1;
        int SERVICE_DISCONNECTED = 2;
        int PRODUCTS_INFO_JSON_PARSING_ERROR = 3;
        int PRODUCTS_INFO_JSON_DATA_NULL = 4;
        int PRODUCTS_INFO_QUERY_SKU_ERROR = 5;
        int PRODUCTS_INFO_SEND_JSON_SUCCESS = 6;
        int PRODUCTS_INFO_SEND_JSON_ERROR = 7;
        int PRODUCTS_PURCHASE_JSON_ERROR = 8;
        int PRODUCTS_PURCHASE_SKU_DETAILS_NULL = 9;
        int PRODUCTS_PURCHASE_SHOW_VIEW = 10;
        int PURCHASE_RETURN_SUCCESS = 11;
        int PURCHASE_RETURN_LIST_NULL = 12;
        int PURCHASE_RETURN_FAILED = 13;
        int PURCHASE_RETURN_CANCEL = 14;
        int HANDING_PRODUCE_TOKEN_NULL = 15;
        int HANDING_CONSUME_SUCCESS = 16;
        int HANDING_CONSUME_ERROR = 17;
        int HANDING_ACKNOWLEDGE_SUCCESS = 18;
        int HANDING_ACKNOWLEDGE_ERROR = 19;
    }

    /**
     * Bound to the main looper in the constructor, so anything posted runs on the UI thread
     * whichever thread calls in.
     */
    protected Handler uiHandler;

    public GoogleInAppPurchaseBase() {
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * For example, code 11 with payload p is sent as {"purchaseCode":11,"purchaseJson":"p"}. With
     * org.json, a null payload leaves the purchaseJson key out. If building the JSON fails,
     * nothing reaches Unity and the error is shown as a toast.
     */
    public void sendUnityPurchaseResponse(int _purchaseCode, String _purchaseJson) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("purchaseCode", _purchaseCode);
            obj.put("purchaseJson", _purchaseJson);
            ActivityTool.sendUnityMessage("ReceiveProductPurchaseInfo", obj.toString());
        } catch (JSONException e) {
            printLog("sendUnityPurchaseResponse data error：" + e.getMessage(), true);
        }
    }

    /**
     * Passes false, so this overload never shows a toast.
     */
    public void printLog(final String _message) {
        printLog(_message, false);
    }

    /**
     * Only a true flag shows anything: a long, centred toast. It is always posted, even from the
     * main thread, so it appears after the current work ends.
     */
    public void printLog(final String _message, Boolean _isToast) {
        if (_isToast) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityTool.showToastOnUnity(_message, true, true);
                }
            });
        }
    }
}
