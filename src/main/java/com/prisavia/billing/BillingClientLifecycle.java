/*
 * Wraps the Google Play Billing client as a process-wide singleton that follows a lifecycle:
 * ON_CREATE builds the client and connects, and ON_DESTROY closes it. Once the first connection
 * succeeds it queries owned one-time purchases. Those query results and new purchase updates both
 * go through processPurchases, which acknowledges, reports to GameActivity through its static API
 * calls, consumes one-time items and caches the list in m_purchased. BuyItem queries product
 * details and hands them to StartGoglePayActivity to launch the purchase flow, while
 * querySkuDetails collects formatted prices for setPayPrice. queryPurchases and querySkuDetails
 * return early when the client is missing or not connected.
 */
package com.prisavia.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.dallerel.ballclub.GameActivity;
import com.dallerel.ballclub.PayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the listener for connection state, purchase updates and purchase queries, so those
 * callbacks from the single BillingClient all land on this one instance.
 */
public class BillingClientLifecycle implements LifecycleObserver,
        PurchasesUpdatedListener, BillingClientStateListener,
        ProductDetailsResponseListener,
        PurchasesResponseListener {

    private static final String TAG = "BillingLifecycle";
    /**
     * Set on ON_CREATE and re-read from GameActivity.getContext() when a callback finds it null.
     */
    private GameActivity m_activity = null;

    /**
     * Holds the last non-empty list passed to processPurchases; queryToRestore and
     * StartGoglePayActivity read it with getValue. Because it is filled with postValue, getValue
     * can lag until the main thread applies the new list.
     */
    public MutableLiveData<List<Purchase>> m_purchased = new MutableLiveData<>();

    /**
     * Context passed to BillingClient.newBuilder; set once, by the getInstance call that creates
     * the instance.
     */
    private Application app;

    /**
     * Set on the first successful setup so the startup purchase query runs once per instance, even
     * across reconnects; nothing clears it.
     */
    boolean m_bQueryPurchases = false;

    /**
     * volatile so that a thread passing getInstance's unlocked null check also sees the fully
     * constructed object.
     */
    private static volatile BillingClientLifecycle INSTANCE;
    /**
     * Rebuilt on each ON_CREATE and set to null on ON_DESTROY when it was ready, because a closed
     * client cannot be reconnected.
     */
    private BillingClient billingClient;
    private BillingClientLifecycle(Application app) {
        this.app = app;
    }

    /**
     * Retry budget for onBillingServiceDisconnected. It is decremented before the check, so the
     * values 4 down to 0 still retry and the sixth disconnect, at -1, stops retrying. Nothing
     * resets it, not even a successful setup.
     */
    private int ReConnectBillingClientCount = 5;

    /**
     * Double-checked locking: only the first call creates the instance, and the app argument of
     * any later call is ignored.
     */
    public static BillingClientLifecycle getInstance(final Application app) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(app);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Runs on ON_CREATE of an observed lifecycle. Each call builds a fresh client with this object
     * as purchase listener and enables pending purchases, which lets PENDING purchases reach
     * processPurchases; the connection result arrives in onBillingSetupFinished.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void OnCreate() {
        Log.d(TAG, "BillingClient ON_CREATE");
        // The cast requires getContext to return a GameActivity; any other type throws
        // ClassCastException here.
        m_activity = (GameActivity)GameActivity.getContext();

        //创建 BillingClient
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)//PurchasesUpdatedListener 实例
                .enablePendingPurchases()
                .build();
        //开始 连接谷歌 Play 安卓计费库
        if (billingClient != null && !billingClient.isReady()) { //未准备就绪
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);//BillingClientStateListener
        }
    }
    /**
     * Closes and drops the client only when it is ready; a client that is still connecting keeps
     * its reference.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void OnDestroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient != null && billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
            // With the field null, queryPurchases and querySkuDetails return early until the next
            // ON_CREATE builds a new client.
            billingClient = null ;
        }
    }
    //BillingClientStateListener
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Only the first OK result starts the purchase query. Failed setups are only logged and
        // are not retried from here.
        if(responseCode == BillingClient.BillingResponseCode.OK && m_bQueryPurchases == false){
            m_bQueryPurchases = true;
            try {
                // Passes false, so only one-time products are loaded at startup and owned
                // subscriptions are not; the answer arrives in onQueryPurchasesResponse.
                queryPurchases(false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when an established connection drops; it retries the connection while the budget in
     * ReConnectBillingClientCount lasts.
     */
    @Override
    public void onBillingServiceDisconnected() {
        ReConnectBillingClientCount--;
        // Once the budget is spent, returns without logging or reconnecting.
        if (ReConnectBillingClientCount < 0) return;
        Log.d(TAG, "onBillingServiceDisconnected"+billingClient);
        try {
            if (billingClient != null && !billingClient.isReady()) {
                Log.d(TAG, "BillingClient: Start connection...");
                // Reconnects with this object as listener, so a later disconnect comes back here
                // and spends another retry.
                billingClient.startConnection(this);
            }
        } catch (Exception e) {
            Log.e(TAG, "onBillingServiceDisconnected"+e);
        }

        // A second attempt runs on a new thread with a listener that only logs. Its success does
        // not trigger the startup query, and its disconnects do not spend the retry budget. It is
        // skipped if the client is already ready when the thread runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (billingClient != null && !billingClient.isReady()) {
                        Log.d(TAG, "BillingClient: Start connection...");
                        billingClient.startConnection(new BillingClientStateListener() {
                            @Override
                            public void onBillingSetupFinished(BillingResult billingResult) {
                                Log.d(TAG, "onBillingSetupFinished: Start connection onBillingServiceDisconnected...");
                            }

                            @Override
                            public void onBillingServiceDisconnected() {
                                Log.d(TAG, "onBillingServiceDisconnected: Start connection onBillingServiceDisconnected...");

                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onBillingServiceDisconnected"+e);
                }

            }
        }).start();
    }
    /**
     * Logs a product details response according to its code. For OK it builds a map keyed by
     * product ID, so duplicate IDs collapse and the logged count can be below the list size.
     */
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> productDetailsList) {
        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // Errors, user cancel and unexpected codes differ only in log level: e, i and wtf
        // respectively.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (productDetailsList == null) {
                    Log.w(TAG, "onSkuDetailsResponse: null ProductDetails list");
                } else {
                    Map<String, ProductDetails> newSkusDetailList = new HashMap<>();
                    for (ProductDetails productDetails : productDetailsList) {
                        newSkusDetailList.put(productDetails.getProductId(), productDetails);
                    }
                    Log.i(TAG, "onSkuDetailsResponse: count " + newSkusDetailList.size());
                }
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    /**
     * Asks Play for the purchases the user owns of one type. The answer goes to
     * onQueryPurchasesResponse, which passes it on to processPurchases.
     */
    public void queryPurchases(boolean isSub){
        if (billingClient == null || !billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        //默认查询一次性商品，isSub 为 true 时查询订阅型商品
        String productType = BillingClient.ProductType.INAPP;
        if(isSub){
            productType = BillingClient.ProductType.SUBS;
        }
        Log.d(TAG, "queryPurchases"+productType);

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build(),
                        this
        );

    }

    /**
     * Replays owned subscriptions to the game from the cached m_purchased list rather than
     * querying Play, so it only sees what the last processPurchases posted.
     */
    public void queryToRestore(){
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryToRestore: BillingClient is not ready");
        }
        Log.i(TAG, "queryToRestore");

        List<Purchase> purchases =  m_purchased.getValue();
        boolean success = false;
        if(purchases != null) {
            for (Purchase purchase : purchases) {
                // Only PURCHASED subscriptions count; PENDING entries and one-time products are
                // skipped.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    String productId = getProductId(purchase);
                    if(GameActivity.IsSubscription(PayInfo.getProductIdByName(productId)) ) {

                        // Acknowledgement starts asynchronously, and APIBuyJNI below is called
                        // without waiting for its result.
                        if (!purchase.isAcknowledged()) {
                            Log.d(TAG, "queryToRestore 内购成功 并且成功消耗");
                            //它是确认是否购买的意思.
                            acknowledgePurchase(purchase.getPurchaseToken());
                        }
                        // Each matching subscription is reported separately, so two owned
                        // subscriptions give two APIBuyJNI calls.
                        GameActivity.APIBuyJNI(PayInfo.getProductIdByName(productId),purchase.getPurchaseToken());
                        success = true;
                    }
                }
            }
        }
        // Error code 12 is set before the failure call. This path is taken for a null cache, an
        // empty cache and a list with no purchased subscription.
        if(!success){
            GameActivity.APISetBuyErrorCode(12);
            GameActivity.APIBuyFailJNI();
        }

    }

    //PurchasesResponseListener
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
       /*
         如果用户中途退出, 还存在支付没完成的情况. 这里处理查询到的订单.*/

        if(purchases != null && purchases.size() > 0)
        {
            // The response code is not checked; any non-empty list counts as found orders. The
            // event is logged only when m_activity is already set; when it is null, it is fetched
            // instead and the event is skipped for that response.
            if(m_activity == null)
            {
                m_activity = (GameActivity)GameActivity.getContext();
            }
            else
            {
                //存在漏单， 导致获取到了。 历史订单。
                m_activity.setGameLogEvent("recharge_drop");
            }
        }

        // Also runs for empty and null lists, for which processPurchases finds nothing to report.
        processPurchases(purchases);
    }

    //PurchasesUpdatedListener
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Receives the result of a launched purchase flow. Every code except OK ends in
        // APIBuyFailJNI, while OK hands the list to processPurchases, which reports success per
        // purchase. An OK result with a null list reaches processPurchases and produces neither
        // callback.
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            Log.i(TAG, " GameActivity.APIBuyFailJNI 1");
            GameActivity.APIBuyFailJNI();
            return;
        }

        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated:"+responseCode+billingResult.getDebugMessage());
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                processPurchases(purchases);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                Log.i(TAG, " GameActivity.APIBuyFailJNI 2");
                GameActivity.APIBuyFailJNI();
                break;
            // Already owned is reported as a plain failure here, without re-reading the owned
            // purchase.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                Log.i(TAG, " GameActivity.APIBuyFailJNI 2");
                GameActivity.APIBuyFailJNI();
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                Log.i(TAG, " GameActivity.APIBuyFailJNI 2");
                GameActivity.APIBuyFailJNI();
                break;
            default:
                Log.i(TAG, "onPurchasesUpdated: UnKonow Error!");
                Log.i(TAG, " GameActivity.APIBuyFailJNI 2");
                GameActivity.APIBuyFailJNI();
        }

    }

    /**
     * Handles both purchase-query results and purchase updates. For each PURCHASED entry it
     * acknowledges and reports to the game only if not yet acknowledged, then consumes every
     * one-time item. PENDING entries send error code 13 and a failure. The whole list, pending
     * entries included, is then posted to m_purchased.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        boolean hasPurchases = false;
        if (purchasesList != null && purchasesList.size() > 0) {
            hasPurchases = true;
            Log.d(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }
        // isUnchangedPurchaseList returns false for every list, so this early return with its
        // failure callback is never taken.
        if (isUnchangedPurchaseList(purchasesList)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            Log.i(TAG, " GameActivity.APIBuyFailJNI 3");
            GameActivity.APIBuyFailJNI();
            return;
        }
        if(hasPurchases){
            for (Purchase purchase : purchasesList) {
                //由于处理过程是异步的。因此需要对不同状态的商品进行不同方式的处理。

                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    //处于已经购买 但是并未消耗的状态
                    String pid = getProductId(purchase);
                    // true for subscriptions; it chooses between the delayed report and the
                    // consume step below.
                    boolean type = GameActivity.IsSubscription(PayInfo.getProductIdByName(pid));
                    // Purchases that are already acknowledged skip APIBuyJNI, so a repeated query
                    // does not report them again; one-time items still go on to be consumed.
                    if (!purchase.isAcknowledged()) {
                        //它是确认是否购买的意思.
                        acknowledgePurchase(purchase.getPurchaseToken());
                        Log.d(TAG, "processPurchases 内购成功 并且成功消耗");
                        if(type){
                            // Subscriptions are reported on a new thread after 500 ms, with pid
                            // and purchase captured by the Runnable. An interrupt during the sleep
                            // skips the report.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                        GameActivity.APIBuyJNI(PayInfo.getProductIdByName(pid),purchase.getPurchaseToken());
                                        Log.d(TAG, "processPurchases: Subscription return state is ok!");
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                                    .start();
                        }else{
                            // One-time items are reported at once, on the calling thread.
                            GameActivity.APIBuyJNI(PayInfo.getProductIdByName(pid),purchase.getPurchaseToken());
                        }

                    }

                    //非订阅商品直接进行消耗，变成可以再次被购买的状态。
                    if(!type)
                    {
                        // Consumption runs whether or not this call acknowledged the item. An
                        // acknowledged but unconsumed one-time item found by a later query is
                        // therefore consumed then.
                        handlePurchase(purchase);
                    }

                }
                else if(purchase.getPurchaseState() ==  Purchase.PurchaseState.PENDING) {
                    //处于待异步  购买的状态.  当用户选择附加支持待定付款的付款方式时。 您应该给出通知。
                    //处于待定状态时, 如通知用户, 待定交易将在收到款项后发放。

                    //重置我们给玩家的显示和回调。
                    GameActivity.APISetBuyErrorCode(13);
                    // Code 13 is set before the failure call. The pending purchase is still posted
                    // below and is handled when a later update or query returns it as PURCHASED.
                    GameActivity.APIBuyFailJNI();
                }
            }

            // postValue is asynchronous, so readers see this list only after the main thread
            // applies it. Empty and null lists never replace the cached one.
            m_purchased.postValue(purchasesList);
        }

        if (purchasesList != null) {
            logAcknowledgementStatus(purchasesList);
        }

    }
    //消耗一次性商品。
    void handlePurchase(Purchase purchase) {
        // Consumes a one-time purchase so it can be bought again. The consume call is sent from a
        // new thread after a 2000 ms sleep, and an interrupt during the sleep drops it.
        Log.i(TAG, " handlePurchase Token:"+ purchase.getPurchaseToken());
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                  //消耗成功
                    Log.i(TAG, " consumeAsync success!");
                }
                else {
                    //消耗失败 重新查询购买记录以再次尝试消耗。
                    Log.i(TAG, " consumeAsync faild try consumeAsync again!"+"code:"+billingResult.getResponseCode());

                    // Re-queries one-time purchases. The answer returns through
                    // onQueryPurchasesResponse into processPurchases, which calls handlePurchase
                    // again for any item still PURCHASED, so consumption is retried that way.
                    queryPurchases(false);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    Log.i(TAG, " consumeAsync!");
                    // billingClient is read when the thread wakes, not when handlePurchase was
                    // called, so it uses whichever client the field holds then.
                    billingClient.consumeAsync(consumeParams,  listener);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        })
                .start();
    }


    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        // TODO: Optimize to avoid updates with identical data.
        return false;
    }

    /**
     * Counts acknowledged and unacknowledged entries for the debug log; three purchases with two
     * acknowledged log acknowledged=2 unacknowledged=1.
     */
    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }


    /**
     * 是本地化和获取订阅内购的行为
     */
    public void querySkuDetails(List<String> itemIds, boolean isSubscription) {
        // 查询SkuDetails.
        if (billingClient == null || !billingClient.isReady()) {
            Log.d(TAG, "querySkuDetails  billingClient == null");
            return;
        }

        // Both lists are filled by the asynchronous callback below and sent together to
        // setPayPrice. They start empty, so the clear calls change nothing.
        List<String> priceList = new ArrayList<>();
        List<String> productIdList = new ArrayList<>();
        priceList.clear();
        productIdList.clear();

        // Every requested ID gets the same product type, so one-time and subscription IDs need
        // separate calls.
        String productType = BillingClient.ProductType.INAPP;
        if(isSubscription){
            productType = BillingClient.ProductType.SUBS;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for(String itemId:itemIds){
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(itemId)
                    .setProductType(productType)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(

                queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                                // check billingResult
                                // process returned productDetailsList

                                Log.d(TAG, "获取订阅内购本地化信息 billingResult.getResponseCode() = "+  billingResult.getResponseCode() +"  productDetailsList"+productDetailsList);
                                int rspcode = billingResult.getResponseCode();
                                // Non-OK responses are only logged, and setPayPrice is not called
                                // for them.
                                if (rspcode == BillingClient.BillingResponseCode.OK){
                                    if(productDetailsList != null){
                                        for (ProductDetails productDetails : productDetailsList) { //遍历每个item的数据
                                            //这里获取产品信息

                                            //首先先判断类型
                                            if(productDetails.getProductType().equals(BillingClient.ProductType.SUBS))
                                            {
                                                Log.d(TAG, "获取订阅内购本地化信息"+productDetails.toString());
                                                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                                                if (subscriptionOfferDetails != null)
                                                {
                                                    for (ProductDetails.SubscriptionOfferDetails subOfferDetail : subscriptionOfferDetails) {

                                                        ProductDetails.PricingPhases phases = subOfferDetail.getPricingPhases();
                                                        List<ProductDetails.PricingPhase> phaselist = phases.getPricingPhaseList();
                                                        for(ProductDetails.PricingPhase phase:phaselist)
                                                        {
                                                            if (phase.getFormattedPrice().length()>0) {
                                                                priceList.add(phase.getFormattedPrice());
                                                            }
                                                        }


                                                    }
                                                }

                                            }
                                            else{

                                                //一次性商品类型
                                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                                if (oneTimePurchaseOfferDetails != null) {
                                                    priceList.add(oneTimePurchaseOfferDetails.getFormattedPrice());
                                                }

                                            }

                                            // Each returned product adds exactly one ID, even when
                                            // it added no price.
                                            productIdList.add(productDetails.getProductId());
                                        }

                                        // Re-read because the callback can run while m_activity is
                                        // still null.
                                        if(m_activity == null)
                                        {
                                            m_activity = (GameActivity) GameActivity.getContext();
                                        }

                                        if(m_activity != null)
                                        {
                                            // Called once per OK response with the full lists. A
                                            // non-null but empty product list still calls it, with
                                            // two empty lists.
                                            m_activity.setPayPrice(priceList,productIdList);
                                        }
                                    }
                                }

                            }
                        }
        );

    }

    /**
     * Launches the purchase flow for each product in the list, which BuyItem fills from a
     * single-product query. An empty list reports failure at once.
     */
    private void StartGoglePayActivity(@NonNull Activity activity, List<ProductDetails> productDetailsList,boolean isSubscription) {


        // 4、构建 BillingFlowParams
        if(productDetailsList.size()<=0){
            Log.i(TAG, "BuyItem skuDetailsList is empty.");
            GameActivity.APIBuyFailJNI();
            return;
        }

        //判断是否为订阅升级
        for(ProductDetails ptoductDetails:productDetailsList){
            String sku = ptoductDetails.getProductId();
            String oldsku = "";
            String oldSkuPurchaseToken = "";
            boolean isUpgrade = false;

            // For a product that maps to 10125, the cached purchases are searched for one mapping
            // to 10124. If found, the last such purchase's ID and token are kept and isUpgrade is
            // set.
            if(PayInfo.getProductIdByName(sku) == 10125) {
                Log.i(TAG, "BuyItem m_purchased.getValue()");
                List<Purchase> purchases =  m_purchased.getValue();
                if(purchases != null) {
                    for (Purchase purchase : purchases) {
                        int oldPurchsedItemId = PayInfo.getProductIdByName(getProductId(purchase));
                        if (oldPurchsedItemId == 10124){
                            oldsku = getProductId(purchase);
                            oldSkuPurchaseToken = purchase.getPurchaseToken();
                            isUpgrade = true;

                            Log.i(TAG, "level up subs oldSku:"+oldsku+",oldPurchsedItemId="+oldPurchsedItemId);
                        }
                    }
                }
            }

            // Stays null in the upgrade case, which leads to the early return below.
            BillingFlowParams flowParams = null;

            String offerToken = "";

            //升级订阅时不构建购买参数
            if(!isUpgrade){
                Log.i(TAG, "Buyitem productDetailsParamsList" );
                if(isSubscription){
                    //获得正确的offerToken
                    Log.i(TAG, "Buyitem productDetailsParamsList"+ptoductDetails.toString());

                    // Takes the token of the first offer, in the order the product details
                    // response lists them.
                    offerToken = ptoductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                    ImmutableList productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // 检索具有适当product ID的 {@link ProductDetails} 对象（可以从Google Play控制台获取），
                                            // 并将其设置以构建 ProductDetailsParams
                                            .setProductDetails(ptoductDetails)
                                            .setOfferToken(offerToken)
                                            .build()
                            );

                    flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(String.valueOf(GameActivity.m_UserId))
                            .build();

                }
                else {//如果是一次性商品。不需要offertoken = ""
                    // One-time products pass offerToken still holding its initial value.
                    ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    // 检索具有适当product ID的 {@link ProductDetails} 对象（可以从Google Play控制台获取），
                                    // 并将其设置以构建 ProductDetailsParams
                                    .setProductDetails(ptoductDetails)
                                    .setOfferToken(offerToken)
                                    .build()
                    );
                    flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(String.valueOf(GameActivity.m_UserId))
                            .build();
                }

            }

            // 5、启动购买流程
            if(flowParams != null) {
                // OK only means the flow started; the outcome arrives later in onPurchasesUpdated,
                // and any other code is logged.
                int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    //返回成功后，如果用户并没取消支付。 还是会走到 onPurchasesUpdated 方法中。
                    Log.i(TAG, "BuyItem " + "成功启动google支付");
                } else {
                    //启动失败
                    Log.i(TAG, "BuyItem " + "LaunchBillingFlow Fail,code=" + responseCode);
                }

            }
            else {
               Log.i(TAG, "BuyItem " + "flowParams == null" );
               // The return ends the loop, so products after an upgrade entry are not launched and
               // no failure callback is sent.
               return;
            }
        }

    }

    /**
     * Starts a purchase by querying details for one product of the given type, then launching the
     * flow from the callback. A failed query reaches the game as APIBuyFailJNI; the outcome of a
     * launched flow arrives in onPurchasesUpdated.
     */
    public void BuyItem(Activity pGameActivity, final String productId, boolean isSubscription) {
        Log.d(TAG, "BuyItem");

        String productType = BillingClient.ProductType.INAPP;
        if(isSubscription){
            productType = BillingClient.ProductType.SUBS;
        }

        ImmutableList productList =
                ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                 .setProductId(productId)
                                 .setProductType(productType)
                                 .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // Final copies let the anonymous listener capture the flag and the activity.
        final boolean bSubScription = isSubscription;
        final Activity gameActivity = pGameActivity;
        Log.i(TAG, "BuyItem:"+productId);
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                        if (billingResult == null) {
                            Log.wtf(TAG, "BuyItem: null BillingResult");
                            GameActivity.APIBuyFailJNI();
                            return;
                        }
                        Log.i(TAG, "BuyItem skuDetailsList:"+productDetailsList.toString());

                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            StartGoglePayActivity(gameActivity, productDetailsList,bSubScription);
                        }
                        else {
                            Log.i(TAG, "BuyItem Get ProductDetails Failed,Msg="+billingResult.getDebugMessage() +"code:" +billingResult.getResponseCode());
                            GameActivity.APIBuyFailJNI();
                        }
                    }
                });

    }

    //它是确认是否购买的意思.
    public void acknowledgePurchase(String purchaseToken) {
        // Acknowledges a purchase by token and only logs the result. A purchase left
        // unacknowledged is acknowledged again when processPurchases, or queryToRestore for
        // subscriptions, next sees it as PURCHASED and unacknowledged.
        Log.i(TAG, "acknowledgePurchase Token:"+ purchaseToken);
        AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                if(responseCode == BillingClient.BillingResponseCode.OK)
                    Log.d(TAG, "onAcknowledgePurchaseResponse SUCCESS: " + responseCode + " " + debugMessage);
                else Log.d(TAG, "onAcknowledgePurchaseResponse ERROR: " + responseCode + " " + debugMessage);
            }
        });
    }

    /**
     * Reads the productId field from the purchase's original JSON. Malformed JSON or a missing key
     * is caught and logged, and the empty string is returned instead.
     */
    String getProductId(Purchase purchase){
          String productId = "";
          try {
              JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
              productId = jsonObject.getString("productId");
          } catch (Exception e) {
              Log.i(TAG, " getProductId error:"+e);
          }
          return productId;
    }
}
