/*
 * Drives ActivityTool.requestPurchaseGoodsInterface through a scripted BillingClient and checks
 * the sequence of purchaseCode values Unity receives. The shadow builder returns the per-test
 * client and stores ActivityTool's PurchasesUpdatedListener on it. That lets a test later call
 * client.purchase or client.update to play the store's reply. Each test gets a new client in
 * @Before, may queue setup failures or set consume and acknowledge codes, then calls buy() and
 * reads codes() or answers(). Calls within one test share the client and the listener, so codes
 * pile up across several buys.
 */
package com.td.unitylibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The paid path: a test-only BillingClient answers as Play's billing service would, put in place
 * by a shadow of BillingClient.Builder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PurchaseTest.ShadowBillingClientBuilder.class)
public class PurchaseTest extends UnityHostTest {
    /**
     * One ID is in the catalogue and one is not, so the product list has one skuItem and one
     * invalid ID.
     */
    private static final String IDS = "{\"productIds\":[\"coins_100\",\"missing_id\"]}";
    private static final String COINS = "{\"productId\":\"coins_100\",\"isConsumable\":true}";

    /**
     * Static so that the shadow, which Robolectric creates itself, can reach the current test's
     * client.
     */
    static PaidBillingClient client;

    @Before
    public void newClient() {
        client = new PaidBillingClient();
    }

    @Test
    public void consumablePurchaseRunsEveryStep() throws Exception {
        buy(IDS, COINS);
        client.purchase("coins_100", Purchase.PurchaseState.PURCHASED);
        // A full consumable run gives five answers. The second carries the product list and the
        // fourth the bought productId, as checked below.
        assertEquals(Arrays.asList(0, 6, 10, 11, 16), codes());

        JSONObject products = new JSONObject(answers().get(1).getString("purchaseJson"));
        JSONObject coins = products.getJSONArray("skuItems").getJSONObject(0);
        assertEquals("coins_100", coins.getString("productId"));
        assertEquals("100 Coins", coins.getString("title"));
        assertEquals("$0.99", coins.getString("price"));
        // missing_id is not in the catalogue, so it is the only invalid ID.
        assertEquals("[\"missing_id\"]", products.getJSONArray("invalidIds").toString());
        assertEquals("coins_100", answers().get(3).getString("purchaseJson"));
    }

    @Test
    public void nonConsumableIsAcknowledgedAndNoIdIsInvalid() throws Exception {
        buy("{\"productIds\":[\"coins_100\"]}", "{\"productId\":\"coins_100\",\"isConsumable\":false}");
        client.purchase("coins_100", Purchase.PurchaseState.PURCHASED);
        // Same steps as the consumable case, but ending in 18 instead of 16. With every ID found,
        // invalidIds is expected to hold the string "0".
        assertEquals(Arrays.asList(0, 6, 10, 11, 18), codes());
        assertEquals("[\"0\"]", new JSONObject(answers().get(1).getString("purchaseJson")).getJSONArray("invalidIds").toString());
    }

    @Test
    public void malformedProductIdsAreReported() throws Exception {
        buy("{\"ids\":[]}", COINS);
        // Product-ID JSON without a productIds key stops after 0, with 3 and then 4.
        assertEquals(Arrays.asList(0, 3, 4), codes());
    }

    @Test
    public void unknownOrMalformedProductIsReported() throws Exception {
        buy(IDS, COINS);
        buy(IDS, "{\"productId\":\"missing_id\",\"isConsumable\":true}");
        buy(IDS, "{\"productId\":\"coins_100\"}");
        // Traced per buy: the first adds 0, 6, 10. The unknown productId then adds only 9, and a
        // product without isConsumable adds only 8.
        assertEquals(Arrays.asList(0, 6, 10, 9, 8), codes());
    }

    @Test
    public void cancelledOrUnpaidPurchaseIsReported() throws Exception {
        buy(IDS, COINS);
        client.update(BillingResponseCode.USER_CANCELED, Collections.emptyList());
        buy(IDS, COINS);
        client.purchase("coins_100", Purchase.PurchaseState.PENDING);
        // USER_CANCELED adds 14. The second buy adds 10 and 11 without repeating 0 and 6, and a
        // pending purchase ends in 15.
        assertEquals(Arrays.asList(0, 6, 10, 14, 10, 11, 15), codes());
    }

    @Test
    public void consumeAndAcknowledgeErrorsAreReported() throws Exception {
        // With ERROR for both, consume ends in 17 and acknowledge in 19, instead of 16 and 18.
        client.consumeCode = BillingResponseCode.ERROR;
        client.acknowledgeCode = BillingResponseCode.ERROR;
        buy(IDS, COINS);
        client.purchase("coins_100", Purchase.PurchaseState.PURCHASED);
        buy(IDS, "{\"productId\":\"coins_100\",\"isConsumable\":false}");
        client.purchase("coins_100", Purchase.PurchaseState.PURCHASED);
        assertEquals(Arrays.asList(0, 6, 10, 11, 17, 10, 11, 19), codes());
    }

    @Test
    public void failedSetupRetriesConnection() throws Exception {
        // One queued ERROR fails the first startConnection, and nothing reaches Unity. After one
        // second of main-looper time, the retry finds the queue empty, gets OK, and the usual 0,
        // 6, 10 follow.
        client.setupCodes.add(BillingResponseCode.ERROR);
        buy(IDS, COINS);
        assertEquals(Collections.emptyList(), codes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(0, 6, 10), codes());
    }

    /** Unity's purchase call, then the main looper runs what it posted. */
    private static void buy(String productIdsJson, String productJson) {
        ActivityTool.requestPurchaseGoodsInterface(productIdsJson, productJson);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Implements(BillingClient.Builder.class)
    public static class ShadowBillingClientBuilder {
        @RealObject
        private BillingClient.Builder builder;

        @Implementation
        protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
            client.purchasesUpdatedListener = listener;
            return builder;
        }

        @Implementation
        protected BillingClient build() {
            return client;
        }
    }

    /** Answers as Play's billing service: setup OK unless told, products from a fixed catalogue. */
    static class PaidBillingClient extends BillingClient {
        /**
         * Each startConnection takes the next queued code, and an empty queue means OK. Adding one
         * code therefore scripts a single failure followed by success.
         */
        final ArrayDeque<Integer> setupCodes = new ArrayDeque<>();
        int consumeCode = BillingResponseCode.OK;
        int acknowledgeCode = BillingResponseCode.OK;
        PurchasesUpdatedListener purchasesUpdatedListener;

        static BillingResult result(int code) {
            return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code " + code).build();
        }

        void update(int code, List<Purchase> purchases) {
            purchasesUpdatedListener.onPurchasesUpdated(result(code), purchases);
        }

        void purchase(String sku, int state) throws Exception {
            // The token is "token-" plus the SKU. purchaseState 4 is written for PENDING and 0 for
            // any other state.
            update(BillingResponseCode.OK, Collections.singletonList(new Purchase("{\"productId\":\"" + sku
                    + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":" + (state == Purchase.PurchaseState.PENDING ? 4 : 0) + "}", "")));
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            Integer code = setupCodes.poll();
            listener.onBillingSetupFinished(result(code == null ? BillingResponseCode.OK : code));
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            List<SkuDetails> details = new ArrayList<>();
            try {
                // The catalogue holds only coins_100, so any other requested ID is absent from the
                // returned list.
                details.add(new SkuDetails("{\"productId\":\"coins_100\",\"type\":\"inapp\",\"title\":\"100 Coins\","
                        + "\"description\":\"A bag of coins\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\"}"));
            } catch (Exception e) {
                // The SkuDetails constructor declares a checked exception for bad JSON. The
                // override cannot throw it, so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            return result(BillingResponseCode.OK);
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            // Returns the token from the params together with whatever consumeCode the test set.
            listener.onConsumeResponse(result(consumeCode), params.getPurchaseToken());
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            listener.onAcknowledgePurchaseResponse(result(acknowledgeCode));
        }

        @Override
        public int getConnectionState() {
            return ConnectionState.CONNECTED;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return result(BillingResponseCode.OK);
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return null;
        }

        @Override
        public void endConnection() {
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        }

        @Override
        public boolean isReady() {
            // The client always reports ready and connected, so only the queued setup codes can
            // make connection fail.
            return true;
        }
    }
}
