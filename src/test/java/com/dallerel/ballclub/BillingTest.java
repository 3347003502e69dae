/*
 * Feeds the store's callbacks straight into the billing lifecycle object, since under Robolectric
 * setup ends with code 3, service unavailable. The tests check which purchase lines reach the game
 * and in what order. Items are delivered within the callback, while subscriptions show up only
 * after await has run the main looper. bought() keeps just the purchase lines among everything the
 * game received.
 */
package com.dallerel.ballclub;

import static com.dallerel.ballclub.Game.await;
import static com.dallerel.ballclub.Game.count;
import static com.dallerel.ballclub.Game.game;
import static com.dallerel.ballclub.Game.launch;
import static com.dallerel.ballclub.Game.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.prisavia.billing.BillingClientLifecycle;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private GameActivity activity;
    private BillingClientLifecycle billing;

    @Before
    public void launchApp() {
        activity = launch();
        // Taken from MyApplication; its callbacks are then driven directly by the tests below.
        billing = ((MyApplication) activity.getApplication()).getBillingClientLifecycle();
    }

    /** Delivers what the billing singleton posted, as the app's main thread would before the next test. */
    @After
    public void runMainThread() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** A purchase as the store's JSON delivers it: purchaseState 0 purchased, 4 pending. */
    private static List<Purchase> purchase(int productId, String token, int state, boolean acknowledged) throws JSONException {
        JSONObject json = new JSONObject().put("productId", PayInfo.getProductNameById(productId))
                .put("purchaseToken", token).put("purchaseState", state).put("acknowledged", acknowledged);
        return Collections.singletonList(new Purchase(json.toString(), "signature"));
    }

    private static List<String> bought() {
        return game().stream().filter(line -> line.startsWith("APIBuy") || line.startsWith("APISetBuy")).collect(Collectors.toList());
    }

    @Test
    public void setupFinishesUnavailableWithoutAPurchaseQuery() {
        // With no store service, setup fails with code 3 and no purchase query is made.
        assertTrue(log("BillingLifecycle").contains("onBillingSetupFinished: 3 Billing service unavailable on device."));
        assertFalse(log("BillingLifecycle").stream().anyMatch(line -> line.startsWith("queryPurchases")));
    }

    @Test
    public void buyingFailsWhileTheStoreIsUnavailable() {
        activity.setBuyIAPUserId(77);
        assertEquals(77, GameActivity.m_UserId);
        // The failure for a known product arrives later, so the test waits for it. The unknown id
        // 424242 fails at once, since no wait comes before the check for two failures.
        activity.sendBuyIap(10001);
        await("the store's answer", () -> bought().size() == 1);
        activity.sendBuyIap(424242);
        assertEquals(Arrays.asList("APIBuyFailJNI()", "APIBuyFailJNI()"), bought());
    }

    @Test
    public void deliveredPurchasesReachTheGame() throws JSONException {
        // Product 10001, purchased (state 0) and not yet acknowledged, is acknowledged, delivered
        // with its token and logged by handlePurchase.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), purchase(10001, "item-token", 0, false));
        assertTrue(log("BillingLifecycle").contains("acknowledgePurchase Token:item-token"));
        assertEquals(Collections.singletonList("APIBuyJNI(10001, item-token)"), bought());
        assertTrue(log("BillingLifecycle").contains(" handlePurchase Token:item-token"));

        // Subscription 10124 is not delivered in the same call: the count stays at 1 until await
        // runs the main looper. handlePurchase never logs its token.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), purchase(10124, "sub-token", 0, false));
        assertEquals(1, bought().size());
        await("the subscription", () -> bought().contains("APIBuyJNI(10124, sub-token)"));
        assertFalse(log("BillingLifecycle").contains(" handlePurchase Token:sub-token"));

        billing.onPurchasesUpdated(result(BillingResponseCode.OK), purchase(10002, "pending-token", 4, false));
        // A pending purchase (state 4) is reported as error code 13 followed by a failure. Entries
        // 0 and 1 are the two deliveries above.
        assertEquals(Arrays.asList("APISetBuyErrorCode(13)", "APIBuyFailJNI()"), bought().subList(2, 4));

        // Cancel, already owned, developer error and plain error each produce one failure when no
        // purchases come with them.
        for (int code : new int[]{BillingResponseCode.USER_CANCELED, BillingResponseCode.ITEM_ALREADY_OWNED,
                BillingResponseCode.DEVELOPER_ERROR, BillingResponseCode.ERROR}) {
            billing.onPurchasesUpdated(result(code), null);
        }
        assertEquals(Collections.nCopies(4, "APIBuyFailJNI()"), bought().subList(4, 8));
    }

    @Test
    public void purchasesLeftFromAnEarlierSessionAreDelivered() throws JSONException {
        // A purchase found by the startup query is logged as recharge_drop and delivered the same
        // way a new purchase is.
        billing.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchase(10003, "dropped-token", 0, false));
        assertEquals(1, count("xqge_culb", "APIGameLogEvent  = recharge_drop"));
        assertEquals(Collections.singletonList("APIBuyJNI(10003, dropped-token)"), bought());
    }

    @Test
    public void restoreHandsOnPurchasedSubscriptions() throws JSONException {
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), purchase(10001, "old-item", 0, true));
        // Runs what the update posted, so that it has landed before RestorePurchase is called.
        shadowOf(Looper.getMainLooper()).idle();
        activity.RestorePurchase();
        // With only an acknowledged item and no subscription, restore reports error code 12 and
        // then a failure.
        assertEquals(Arrays.asList("APISetBuyErrorCode(12)", "APIBuyFailJNI()"), bought());

        billing.onPurchasesUpdated(result(BillingResponseCode.OK), purchase(10125, "old-sub", 0, true));
        shadowOf(Looper.getMainLooper()).idle();
        activity.RestorePurchase();
        // An acknowledged subscription is handed to the game again on restore, after the two
        // entries from the first restore.
        assertEquals("APIBuyJNI(10125, old-sub)", bought().get(2));
    }

    @Test
    public void pricesReachTheGameOnceBothQueriesAnswer() {
        activity.payPriceLocation();
        // Two price queries are made, and each logs that there is no client.
        assertEquals(2, count("BillingLifecycle", "querySkuDetails  billingClient == null"));
        // The prefix "payInfo IsSubscription = true  " is 31 characters long, so substring(31)
        // leaves the product name. Three products are treated as subscriptions.
        assertEquals(Arrays.asList("PAY_INFO40", "PAY_INFO41", "PAY_INFO152"), log("xqge_culb").stream()
                .filter(line -> line.startsWith("payInfo IsSubscription = true  "))
                .map(line -> line.substring(31)).collect(Collectors.toList()));

        // The first answer, two subscription prices, is held back until the second answer arrives.
        activity.setPayPrice(Arrays.asList("$1.99", "$4.99"),
                Arrays.asList(PayInfo.getProductNameById(10124), PayInfo.getProductNameById(10125)));
        assertTrue(game().stream().noneMatch(line -> line.startsWith("APIGetGooglePayInfoJNI")));
        activity.setPayPrice(Collections.singletonList("$0.99"), Collections.singletonList(PayInfo.getProductNameById(10001)));
        // Both answers are joined into one call in arrival order, with each price keyed by product
        // id.
        assertTrue(game().contains("APIGetGooglePayInfoJNI(10124=$1.99, 10125=$4.99, 10001=$0.99)"));
    }
}
