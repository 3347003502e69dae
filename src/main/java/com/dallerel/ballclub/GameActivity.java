/*
 * Runs the game's main Android screen and links the native game engine, loaded from the "game"
 * library, to platform services: billing, Facebook login and sharing, Adjust and Firebase
 * analytics, the consent form, ads through m_adSDK, microphone capture and network state. The
 * engine calls the public methods here. Most answers come back later from SDK callbacks, which
 * pass results to the engine through the native API...JNI methods rather than as return values.
 * onCreate sets up the services in a fixed order and stores the activity in the static
 * m_myGameActivity, which getContext and NetworkState read. Price lookups share m_sListPrice,
 * m_sListProductId and m_nQueryCount between payPriceLocation and setPayPrice. InitGoogleUMP must
 * run before showGDPR or isEUPlayer, because it creates m_consentInformation and m_params.
 */
package com.dallerel.ballclub;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeviceIdsRead;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisavia.billing.BillingClientLifecycle;
import com.safedk.android.utils.Logger;
import com.dallerel.xqgelib.XQGEActivity;

import eight.ball.blitzpro.pool.billiards.free.android.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own LifecycleOwner through m_LifecycleRegistry, so the billing observer only sees
 * the states this class sets, which are CREATED in onCreate and DESTROYED in onDestroy.
 */
public class GameActivity extends XQGEActivity implements LifecycleOwner {

    /**
     * Holds the last id given to setBuyIAPUserId. It stays 0 until that call.
     */
    static public int m_UserId = 0;

    private BillingClientLifecycle m_BillingClientLifecycle;

    static {
        // Runs once when the class loads, before any instance exists, so every native method below
        // can resolve. A native call made without the library loaded would throw
        // UnsatisfiedLinkError.
        System.loadLibrary("game");
    }

    private static final String TAG = "xqge_culb";
    static public final boolean GAME_DEBUG = false;              //调试标记

    /**
     * Returns null until onCreate has stored the activity in m_myGameActivity.
     */
    public static Context getContext() {
        return m_myGameActivity;
    }

    /**
     * Set in onCreate. The static NetworkState uses it to reach the instance's native method.
     */
    private static GameActivity m_myGameActivity = null;

    /**
     * Link that shareUrlToFacebook puts into the share dialog.
     */
    private final String m_sFacebookUrl = "http://links.example/deeplink.php?appname=ballblitz8&code=help&channel=fb&shareType=help&tdsourcetag=s_pctim_aiomsg";

    /**
     * Store page text built by joining two constants. getAppStoreUrl returns it unchanged.
     */
    private final String m_sAPPUrl = "https://play.google.com/store/apps/details?id=" + "eight.ball.blitz.pool.billiards.free.android";
    private final String m_sChannel = "GooglePlayLt";

    /**
     * ****************************************** 监听网络变化
     ****************************************************
     */
    private static int m_nNetState = -1;
    /**
     * Backs getLifecycle. It is null until onCreate creates it, so getLifecycle returns null
     * before then.
     */
    private LifecycleRegistry m_LifecycleRegistry;

    // ---共有函数---
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static reference is stored only after super.onCreate returns. Everything below
        // reaches the activity through it.
        super.onCreate(savedInstanceState);
        m_myGameActivity = this;
        SetHideOSBar();
        Log.i(TAG, "onCreate: ");
        // Created before the guarded blocks. onResume, onPause, onDestroy and the ad methods use
        // m_adSDK without a null check, so it must exist first.
        m_adSDK = new MopubAndroid();
        try {
            // If Facebook setup throws, the error is logged and startup continues.
            // m_callbackManager is then left as it was.
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this.getApplication());
            m_callbackManager = CallbackManager.Factory.create();
        } catch (Exception e) {
            Log.e(TAG, "onCreate", e);
        }

        try {
            // The state is set to CREATED before the observer is added. The registry then brings
            // the billing observer up to CREATED as soon as it is attached.
            m_LifecycleRegistry = new LifecycleRegistry(m_myGameActivity);
            // The application object owns the billing client. This activity only drives it through
            // its lifecycle states and calls.
            m_BillingClientLifecycle = ((MyApplication) getApplication()).getBillingClientLifecycle();
            m_LifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
            getLifecycle().addObserver(m_BillingClientLifecycle);
        } catch (Exception e) {
            Log.e(TAG, "onCreate m_LifecycleRegistry error=", e);
        }
        Log.i(TAG, "initFacebookShare");
        // Must run before any activity result arrives, because onActivityResult passes results to
        // m_sharecallbackManager.
        initFacebookShare();
        //Firebase统计
        m_firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Log.i(TAG, "m_adSDK.init");
        m_adSDK.init(m_myGameActivity);

        Log.i(TAG, "initAdjust");
        initAdjust();

        // Registered here and again in every onResume. onPause and onDestroy unregister it.
        NetWorkMonitorManager.getInstance().register(m_myGameActivity);

        //gdpr
        InitGoogleUMP();
    }

//-------------------------------------android事件回调------------------------------------


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both callback managers receive every result. Each one reacts only to the requests it
        // registered, share results for the first and login results for the second.
        m_sharecallbackManager.onActivityResult(requestCode, resultCode, data);
        //facebook
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume: ");
        NetWorkMonitorManager.getInstance().register(m_myGameActivity);
        // The ad SDK and Adjust resume before the base class, and onPause below pauses them in the
        // same order.
        m_adSDK.onResume();
        Adjust.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause: ");
        // Stops microphone capture whenever the activity leaves the foreground. The engine has to
        // call toOpenAudio again afterwards.
        toCloseAudio();
        NetWorkMonitorManager.getInstance().unregister(m_myGameActivity);
        m_adSDK.onPause();
        Adjust.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // Moving the registry to DESTROYED delivers the billing observer's teardown callbacks. It
        // never reaches STARTED or RESUMED, because only CREATED and DESTROYED are set.
        m_LifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        NetWorkMonitorManager.getInstance().unregister(m_myGameActivity);
        m_adSDK.onDestroy();
        super.onDestroy();
    }

    /**
     * Set only by InitGoogleUMP and reused by showGDPR and isEUPlayer.
     */
    private ConsentInformation m_consentInformation;
    private ConsentRequestParameters m_params;

    /**
     * Asks for a consent update. On success it shows the form if one is needed, and once ads may
     * be requested it calls checkSetGDPR. It also calls checkSetGDPR straight away when consent
     * stored from an earlier session already allows ads. checkSetGDPR guards itself so that only
     * the first of these calls does any work.
     */
    public void InitGoogleUMP() {
        Log.i(TAG, "InitGoogleUMP");
        m_params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // The same ConsentInformation object is kept and reused by showGDPR and isEUPlayer.
        m_consentInformation = UserMessagingPlatform.getConsentInformation(m_myGameActivity);
        m_consentInformation.requestConsentInfoUpdate(
                m_myGameActivity,
                m_params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        m_myGameActivity,
                        (FormError formError) -> {
                            // Consent has been gathered.
                            if (formError != null) {
                                // formError is null when the form closed normally. A non-null
                                // error is only logged, and the canRequestAds check below still
                                // runs.
                                Log.w(TAG, "InitGoogleUMP fail" + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                            }
                            if (m_consentInformation.canRequestAds()) {
                                Log.i(TAG, "InitGoogleUMP ok");
                                checkSetGDPR();
                            }
                        }
                ),
                (FormError formError) -> {
                    // The update request failed. Ad setup then depends only on the immediate check
                    // after this call.
                    Log.w(TAG, "InitGoogleUMP error" + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                });
        // canRequestAds reflects consent already saved on the device, so it can be true before the
        // update callback has fired.
        if (m_consentInformation.canRequestAds()) {
            checkSetGDPR();
        }
    }

    /**
     * Set on first use, so SetGDPR is applied once even though InitGoogleUMP can reach
     * checkSetGDPR both directly and from its callback.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private void checkSetGDPR(){
        // getAndSet returns the old value. The first call sees false and carries on, and every
        // later call sees true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        // Only when the consent status is REQUIRED or OBTAINED is anything passed to the ad SDK.
        // Otherwise SetGDPR is never called from here.
        if (isEUPlayer()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_myGameActivity);
            //有GDPR，去个性化广告
            String sIABTCF_SpecialFeaturesOptIns = sharedPreferences.getString("IABTCF_SpecialFeaturesOptIns", "");
            // The consent platform stores the TCF special-feature opt-ins under this key as a
            // string of '0' and '1' characters.
            Log.i(TAG, "CMP IABTCF_SpecialFeaturesOptIns: " + sIABTCF_SpecialFeaturesOptIns);
            // Only the first character is read. For example "10" gives true, "01" gives false, and
            // a missing key, read as "", gives false without calling charAt.
            boolean bGDPRResult = !sIABTCF_SpecialFeaturesOptIns.isEmpty() && sIABTCF_SpecialFeaturesOptIns.charAt(0) == '1';
            m_adSDK.SetGDPR(bGDPRResult);
            Log.i(TAG, "GDPR result: " + (bGDPRResult?"同意":"拒绝"));
        }

    }

    /**
     * Any exception from terminateProcess is printed and swallowed, so a failed quit returns to
     * the caller.
     */
    public void quitGame(){
        try {
            terminateProcess();
        }catch (Exception e)
        {
            e.printStackTrace();
        }


    }


    @SuppressLint("SourceLockedOrientationActivity")
    public boolean toOpenAudio() {
        Log.i("myaudio", "toOpenAudio");
        if (m_bOpenAudio) {
            return false;
        }

        if (m_audio == null) {
            m_audio = new AudioRecordThread();
            m_audio.init(this);
        }
        m_audio.start();
        m_bOpenAudio = true;
        return true;
    }

    /**
     * Does nothing when capture is not open. The open flag is cleared only when an instance
     * existed, but m_audio is set to null in either case.
     */
    public void toCloseAudio() {
        Log.i("myaudio", "toCloseAudio");
        if (!m_bOpenAudio) {
            return;
        }
        if (m_audio != null) {
            try {
                m_audio.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_bOpenAudio = false;
        }

        m_audio = null;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public boolean checkAudioPremission() {
        Log.i("myaudio", "checkAudioPremission");
        // Request code 1 must match the case in onRequestPermissionsResult. The method returns
        // false while the request is pending, so the caller has to check again after the user
        // answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            Log.i("myaudio", "申请权限");
            return false;
        }
        return true;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                Log.i("myaudio", "录音权限回调:" + grantResults);
                // grantResults can be empty when the request is interrupted, so the length is
                // checked first. A grant only logs, and capture still waits for the engine to call
                // toOpenAudio.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //获得权限
                    Log.i("myaudio", "录音权限回调:toOpenAudio");
                }
                break;
            default:
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 语音部分
    private boolean m_bOpenAudio = false;
    private AudioRecordThread m_audio = null;

    /**
     * Overrides the lifecycle with this class's registry. Observers added through getLifecycle
     * therefore follow the states set in onCreate and onDestroy.
     */
    @Override
    public Lifecycle getLifecycle() {
        return m_LifecycleRegistry;
    }

    static private HashMap<String, Integer> m_hashpMap;


//------------------------------各SDK的方法触发和回调-------------------------------------------------------

    //-------------------------谷歌支付-----------------------------

    public void setBuyIAPUserId(int nUserId)
    {
        // Only stores the id in the static field. No purchase starts here.
        Log.i(TAG, "setBuyIAPUserId: " + nUserId);
        m_UserId = nUserId;
    }
    /**
     * Turns the engine's numeric id into a store product name through PayInfo, marks it as a
     * subscription or not with IsSubscription, and launches the billing flow. Any exception along
     * the way is reported to the engine as a failed purchase.
     */
    public void sendBuyIap(int buyId) {

        //生成产品名
        try {
            String sProductName = PayInfo.getProductNameById(buyId);
            Boolean bSubscription = IsSubscription(buyId);
            m_BillingClientLifecycle.BuyItem(this, sProductName, bSubscription);
        } catch (Exception e) {
            Log.e(TAG, "sendBuyIap", e);
            //错误就是失败吧
            APIBuyFailJNI();
            return;
        }


    }


    //获取支付价格  Android 是异步的  通过回调方法传价格
    public void payPriceLocation() {
        // Splits the PayInfo catalogue into subscriptions and one-time items, using
        // IsSubscription. Null entries and empty product names are skipped. Prices come back
        // asynchronously through setPayPrice, not as a return value. Each call starts a new round
        // of the two replies.
        m_nQueryCount = 0;
        // Both lists are emptied before a new round, so replies from an earlier round are never
        // mixed with this one.
        m_sListPrice.clear();
        m_sListProductId.clear();
        try {
            List<String> sSkuItemIdList = new ArrayList<>();
            List<String> sSubsIdList = new ArrayList<>();
            for (int index = 0; index < PayInfo.getProductCount(); index++) {
                PayInfo payInfo = PayInfo.getPayInfoByIndex(index);
                // Logged at error level for every catalogue entry, null entries included.
                Log.e(TAG, "payInfo = " + payInfo);
                if (payInfo != null) {
                    {
                        //是订阅
                        if (IsSubscription(payInfo.getProductId())) {
                            if (payInfo.getProductName().length() > 0) {
                                Log.d(TAG, "payInfo IsSubscription = true  " + payInfo.toString());
                                sSubsIdList.add(payInfo.getProductName());
                            }
                        } else {
                            if (payInfo.getProductName().length() > 0) {
                                sSkuItemIdList.add(payInfo.getProductName());
                            }
                        }
                    }
                }

            }

            // Subscriptions are queried first with true and one-time items second with false. If
            // the billing object is null, no reply ever reaches setPayPrice and the engine gets no
            // prices.
            if (m_BillingClientLifecycle != null) {
                m_BillingClientLifecycle.querySkuDetails(sSubsIdList, true);
                m_BillingClientLifecycle.querySkuDetails(sSkuItemIdList, false);
            }
        } catch (Exception e) {
            Log.e(TAG, "error = " + e);
        }
    }

    // 查询到的价格和商品
    private List<String> m_sListPrice = new ArrayList<>();
    /**
     * Runs parallel to m_sListPrice. Entry i of one list pairs with entry i of the other.
     */
    private List<String> m_sListProductId = new ArrayList<>();
    /**
     * Counts setPayPrice replies in the current round. payPriceLocation resets it to 0.
     */
    private int m_nQueryCount = 0;

    // 总共调用两次 请要求长度也要一样
    public void setPayPrice(List<String> sListPrice, List<String> sListProductId) {
        // Each reply is cut to its shorter list so that prices and ids stay paired. For example, 3
        // prices with 2 ids copies only the first 2 pairs.
        int nListIntSize = sListPrice.size();
        int nListProduct = sListProductId.size();

        int nLength = 0;
        if (nListIntSize < nListProduct)
            nLength = nListIntSize;
        else
            nLength = nListProduct;

        Log.d(TAG, "querySkuDetails nListIntSize = " + nListIntSize + " sListStringSize = " + nListProduct);

        // The count goes up before the empty check. An empty reply counts toward the two, but it
        // returns before the final step, so the engine is called only from a non-empty reply that
        // arrives second or later.
        m_nQueryCount++;
        if (nListIntSize > 0 && nListProduct > 0) {
            for (int index = 0; index < nLength; index++) {
                m_sListPrice.add(sListPrice.get(index));
                m_sListProductId.add(sListProductId.get(index));
            }
        } else
            return;
        //订阅和普通商品分两次请求，两次都回来后再处理
        if (m_nQueryCount < 2)
            return;

        // Re-measures the merged lists from both replies. For example, 2 subscription pairs plus 5
        // item pairs gives 7 entries.
        int m_sListPriceIntSize = m_sListPrice.size();
        int m_sListProductIdSize = m_sListProductId.size();

        nLength = 0;
        if (m_sListPriceIntSize < m_sListProductIdSize)
            nLength = m_sListPriceIntSize;
        else
            nLength = m_sListProductIdSize;
        Log.d(TAG, "querySkuDetails m_sListPrice.Size = " + m_sListPriceIntSize + " m_sListProductId.Size = " + m_sListProductIdSize);
        // The arrays are sized to the shorter merged list, so the copy loop below cannot index
        // past either list.
        int[] nListInt = new int[nLength];
        String[] sListString = new String[nLength];
        // 确保下标不会越界的情况下 拷贝数据
        for (int index = 0; index < nLength; index++) {
            // Store product names are turned back into the engine's numeric ids, so the engine
            // receives its own ids next to the formatted price strings.
            nListInt[index] = PayInfo.getProductIdByName(m_sListProductId.get(index));
            sListString[index] = m_sListPrice.get(index);
        }

        // 调用函数给引擎付款价格
        APIGetGooglePayInfoJNI(nListInt, sListString);
    }


    //------------------------Facebook--------------------------------------

    private CallbackManager m_callbackManager = null;
    //获取Button
    private LoginButton m_lbFacebook = null;
    /**
     * Built in initFacebookShare. shareUrlToFacebook shows it.
     */
    private ShareDialog m_Facebook_shareDialog;
    /**
     * Kept separate from the login callback manager. onActivityResult passes results to both.
     */
    private CallbackManager m_sharecallbackManager = null;

    /**
     * Creates the share callback manager and dialog once, during onCreate. An exception is logged
     * and leaves both fields unset.
     */
    private void initFacebookShare() {
        try {
            m_sharecallbackManager = CallbackManager.Factory.create();
            m_Facebook_shareDialog = new ShareDialog(this);

            //创建分享回调，主要判断是否分享成功框架式
            m_Facebook_shareDialog.registerCallback(m_sharecallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // Share outcomes are only logged. Nothing is sent to the engine.
                    Log.d(TAG, "initFacebookShare: Successful");
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "initFacebookShare: Successful");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "initFacebookShare: onError", error);
                }

            });
        } catch (Exception e) {
            Log.e(TAG, "initFacebookShare", e);
        }

    }

    /**
     * 分享链接到Facebook
     */
    public boolean shareUrlToFacebook(String sPersonName) {
        // Returns true once the dialog has been shown, not when the post is done. It returns false
        // when the dialog cannot show link content or when any exception is thrown.
        try {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(m_sFacebookUrl))
                        .setQuote(sPersonName)
                        .build();
                m_Facebook_shareDialog.show(content);
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "shareUrlToFacebook", e);
            return false;
        }
    }

    //facebook登录同样要检测是否安装
    public void facebookLogin() {
        // Login below uses NATIVE_ONLY behaviour, which needs the Facebook app. Without the app
        // the user gets a toast and nothing more happens.
        boolean isInstallFB = isPackageExisted(m_myGameActivity, "com.facebook.katana");
        LOGI("isInstallFB: " + isInstallFB);
        if (!isInstallFB) {
            m_myActivity.toast("Please install Facebook APP!", 0);
            return;
        }
        Log.i(TAG, "facebook登录信息");
        try {
            //判断是否登录
            if (AccessToken.getCurrentAccessToken() != null) {
                try {
                    // 已经拿到用户的证书
                    m_strFaceBookUserId = AccessToken.getCurrentAccessToken().getUserId();
                    if (m_strFaceBookUserId != null && m_strFaceBookUserId.length() > 1) {
                        Log.i(TAG, "facebook 已经登录了:" + m_strFaceBookUserId);
                        // The engine gets the id first, then the profile request sends the name
                        // and picture later.
                        APIExternUserIdJNI(m_strFaceBookUserId);
                        // 获取用户基本信息
                        getUserFacebookBasicInfo();
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "facebookLogin", e);
                }
            }
            //没有登录就重新登录
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    facebookInitButton();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * facebook登出
     */

    public void facebookLogout() {
        // The SDK logout runs only when a token exists. The engine is told of the logout and the
        // event is logged in either case.
        Log.i(TAG, "准备正式解绑本地的facebook登录信息");
        try {
            //判断是否登录
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }

            // 通知游戏登出成功
            APIExternUserLogoutJNI();
            setGameLogEvent("facebook_logo_logOut");
        } catch (Exception e) {
            Log.e(TAG, "登出出现异常", e);
        }

    }

    //---facebook登录button---

    private String m_strFaceBookUserId = "";

    /**
     * Builds a new LoginButton on every call and never adds it to a layout. It is used only to
     * start the login flow.
     */
    private void facebookInitButton() {
        m_lbFacebook = new LoginButton(m_myGameActivity);
        // NATIVE_ONLY means login goes only through the installed Facebook app, which is why
        // facebookLogin checks for the app first.
        m_lbFacebook.setLoginBehavior(LoginBehavior.NATIVE_ONLY);
        // 创建登陆授权
        List<String> permissions = new ArrayList<String>();
        permissions.add("public_profile");
        permissions.add("gaming_user_picture");
        permissions.add("gaming_profile");

        // The hidden button's click below starts the one login request, with these three read
        // permissions. Its result arrives through m_callbackManager in onActivityResult.
        m_lbFacebook.setPermissions(permissions);
        Log.i(TAG, "facebookInitButton: facebook初始");
        // Callback registration
        m_lbFacebook.registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "facebook login Success");

                // A null result stops here, before the engine is told of any login.
                if (loginResult == null) {
                    return;
                }
                //成功获取权限
                Log.i(TAG, "token value = " + loginResult.getAccessToken());
                Set<String> hashSet = loginResult.getRecentlyGrantedPermissions();
                for (String string : hashSet) {
                    Log.i(TAG, "set permissions::" + string);
                }
                //把facebook用户的id存下来
                m_strFaceBookUserId = loginResult.getAccessToken().getUserId();
                APIExternUserIdJNI(m_strFaceBookUserId);
                getUserFacebookBasicInfo();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "facebook登录被取消");
                //使用google统计用户取消登录
                setGameLogEvent("facebook_Cancle_login");
            }

            @Override
            public void onError(FacebookException e) {
                Log.i(TAG, "facebook登录出现异常", e);
                //使用google统计登录异常
                setGameLogEvent("facebook_login_abnormal");
            }
        });
        //一开始打开这个界面，就点一下这个button，外部看不到的
        m_lbFacebook.callOnClick();

    }

    /**
     * facebook登录之后获取用户的基本信息
     */

    private void getUserFacebookBasicInfo() {
        // Sends a Graph "me" request with the current token. On completion it passes the name to
        // the engine and then requests the picture, so the picture always follows the name.
        Log.i(TAG, "准备获取facebook用户基本信息");
        //登录成功后获取用户数据，用Facebook的SDK来获取Graph API的数据.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response == null) {
                            Log.e(TAG, "无法获取用户基本信息");
                            setGameLogEvent("facebook_getuserInfo_fail_1");
                            return;
                        } else {
                            Log.i(TAG, "获取用户基本信息完毕，object是" + object);
                            // Reads the response's own JSON instead of the object argument. A null
                            // here means the request failed, and the error details are logged.
                            JSONObject resInfo = response.getJSONObject();
                            Log.i(TAG, "而response 的object是" + resInfo);
                            if (resInfo == null) {
                                Log.e(TAG, "无法获取用户基本信息2" + response.getError().getErrorType() + "   " + response.getError().getErrorMessage());
                                setGameLogEvent("facebook_getuserInfo_fail_2");
                                return;
                            }

                            //获取基本信息
                            String sUserName = null;
                            try {
                                // If "name" is missing, sUserName stays null and null is what the
                                // engine receives.
                                sUserName = resInfo.getString("name");
                            } catch (JSONException e) {
                                Log.e(TAG, "准备获取facebook用户基本信息", e);
                            }

                            APIExternUserNameJNI(sUserName);
                            // Uses the id saved at login, not one taken from this response.
                            getFacebookUserPictureAsync(m_strFaceBookUserId);
                        }
                    }
                });
        request.executeAsync();
    }


    /**
     * Builds a Graph request for the user's picture. A null or empty id returns before any request
     * is made.
     */
    private void getFacebookUserPictureAsync(String facebookId) {
        Log.i(TAG, "准备获取用户头像");
        if (null == facebookId || facebookId.length() == 0) {
            return;
        }

        Bundle params = new Bundle();
        // With redirect set to false, the picture endpoint returns JSON describing the image
        // instead of redirecting to it, which is why the callback reads data.url.
        params.putBoolean("redirect", false);
        // Asks for a 100 by 100 image.
        params.putString("height", "100");
        params.putString("type", "normal");
        params.putString("width", "100");
        GraphRequest graphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + facebookId + "/picture",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (null == response) {
                            Log.e(TAG, "获取用户facebook头像失败");
                            setGameLogEvent("facebook_getHead_fail_1");
                            return;
                        }
                        // The error check comes before the JSON is read, and each failure point
                        // logs its own numbered analytics event.
                        if (null != response.getError()) {
                            Log.e(TAG, "获取用户facebook头像失败2：：" + response.getError().getErrorMessage());
                            setGameLogEvent("facebook_getHead_fail_2");
                            return;
                        }

                        JSONObject json = response.getJSONObject();
                        if (null == json) {
                            Log.e(TAG, "获取用户facebook头像失败3");
                            setGameLogEvent("facebook_getHead_fail_3");
                            return;
                        }
                        Log.d(TAG, "facebook直接返回的头像信息是" + json.toString());
                        try {
                            // Throws if "data" or "url" is missing. That lands in the catch below
                            // as failure 4.
                            String url = json.getJSONObject("data").getString("url");
                            APIExternUserHeadUrlJNI(url);
                            setGameLogEvent("facebook_getHead_success");
                            Log.i(TAG, "用户头像获取完毕 avatarUrl:" + url);
                        } catch (Exception e) {
                            Log.e(TAG, "获取用户facebook头像失败4" + e.getStackTrace().toString());
                            setGameLogEvent("facebook_getHead_fail_4");
                            return;
                        }
                    }

                }
        );


        Log.i(TAG, "version:" + graphRequest.getVersion() + graphRequest.getGraphPath());
        graphRequest.executeAsync();
    }


    //-----获取facebook的hash-----

    private void getFacebookBase64() {
        // Hashes each signing certificate with the JCA "SHA" digest, which is SHA-1, and logs it
        // in Base64, the key-hash form Facebook login checks. Both exceptions are ignored without
        // logging.
        try {
            // 固定写法
            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i(TAG, "KeyHash=" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Returns "" if the package lookup fails.
     */
    public String getVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName", e);
        }
        return versionName;
    }

    /**
     * adjust data
     */
    private void initAdjust() {
        // The app token comes from a string resource. The environment is fixed to production.
        try {
            String sAdjustId = getString(R.string.adjust_id);
            AdjustConfig config = new AdjustConfig(m_myGameActivity, sAdjustId, AdjustConfig.ENVIRONMENT_PRODUCTION);
            Adjust.onCreate(config);
        } catch (Exception e) {
            Log.e(TAG, "adjustLogEvent失败", e);
        }

    }

    /**
     * Sends an event carrying only its token. Failures are logged and not passed on.
     */
    public void adjustLogEvent(String eventToken) {
        try {
            Log.e(TAG, "adjustLogEvent" + eventToken);
            AdjustEvent event = new AdjustEvent(eventToken);
            Adjust.trackEvent(event);
        } catch (Exception e) {
            Log.e(TAG, "adjustLogEvent失败", e);
        }

    }

    /**
     * Converts cents to dollars with floating-point division. For example 199 becomes 1.99,
     * whereas integer division by 100 would give 1.
     */
    public void adjustLogEvent2(String eventToken, int cents) {
        double dMoney = cents / 100.0;
        try {
            Log.i(TAG, "adjustLogEvent2:" + eventToken + "," + dMoney);
            AdjustEvent event = new AdjustEvent(eventToken);
            event.setRevenue(dMoney, "USD");
            Adjust.trackEvent(event);
        } catch (Exception e) {
            Log.e(TAG, "adjustLogEvent2失败", e);
        }

    }

    /**
     * Set in onCreate. Before that, logEvent would throw, and the try blocks below would catch and
     * log it.
     */
    FirebaseAnalytics m_firebaseAnalytics = null;

    // 通用—FireBase_Event
    public void setGameLogEvent(String sEventName) {
        // Sends the event with an empty parameter bundle.
        Log.d(TAG, "APIGameLogEvent  = " + sEventName);
        try {
            Bundle bundleAdd = new Bundle();
            m_firebaseAnalytics.logEvent(sEventName, bundleAdd);
        } catch (Exception e) {
            Log.e(TAG, "setGameLogEvent FireBase失败", e);
        }

    }

    /**
     * Sends the single string parameter under the key "value".
     */
    public void setGameLogEvent2(String sEventName, String sValue) {
        try {
            Bundle bundleAdd = new Bundle();
            bundleAdd.putString("value", sValue);
            m_firebaseAnalytics.logEvent(sEventName, bundleAdd);
        } catch (Exception e) {
            Log.e(TAG, "setGameLogEvent2 FireBase失败", e);
        }
    }

    // 充值商品
    private String mPayProductName = "";

    private void GAAddMoney(String sItemType, int nValues) {
    }

    private void GASinkMoney(String sItemType, int nValues) {
    }

    private void GAAddCoin(String sItemType, int nValues) {
    }

    private void GASinkCoin(String sItemType, int nValues) {
    }

    private void addGABusiness(String sPCurr, String sItemId, int nValue, String sCartType) {
    }

    private void initGameAnalytics() {
    }

    /**
     * Kept in mPayProductName and passed as the last argument of addGABusiness by the next
     * setGABusiness call.
     */
    public void setGABusinessName(String sName){
        mPayProductName = sName;
    }

    /**
     * Maps the cart type to a label: 1 "Money", 2 "Coin", 3 "FirstCharge", 7 "GiftPacks", and any
     * other value gives "". Revenue is nGaValue times 0.01 in USD, so 499 becomes about 4.99.
     * Every path returns 1.
     */
    public int setGABusiness(int nGaPCurr, int nGaItemIdName, int nGaValue, int nCartType) {
        String sGaValue = "";
        //判断是钱还是coin
        if (nCartType == 1) {
            sGaValue = "Money";
        } else if (nCartType == 2) {
            sGaValue = "Coin";
        } else if (nCartType == 3) {
            sGaValue = "FirstCharge";
        } else if (nCartType == 7) {
            sGaValue = "GiftPacks";
        }

        addGABusiness("" + nGaItemIdName, sGaValue, nGaValue, mPayProductName);

        //adjust统计一下
        AdjustEvent event = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
        event.setRevenue(nGaValue * 0.01f, "USD");
        Adjust.trackEvent(event);
        return 1;
    }

    /**
     * 启动到应用商店app详情界面
     */
    public void goStoreComment() {
        Log.i(TAG, "goStoreComment: ");
        try {
            if (TextUtils.isEmpty("eight.ball.blitzpro.pool.billiards.free.android"))
                return;
            // A market: URI aimed at the Play Store package opens the store app's page directly
            // instead of a browser.
            Uri uri = Uri.parse("market://details?id=" + "eight.ball.blitzpro.pool.billiards.free.android");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty("com.android.vending"))
                intent.setPackage("com.android.vending");
            // NEW_TASK starts the store in its own task, apart from the game.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedkStartActivity(this,intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null intent is ignored. Otherwise it logs the call and starts the activity from the given
     * GameActivity.
     */
    public static void safedkStartActivity(GameActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/dallerel/ballclub/GameActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public String getAppStoreUrl(){
        return m_sAPPUrl;
    }

    public String getChannel(){
        return m_sChannel;
    }

    public void addPushMessage(String msg){

    }

    public void shareToFacebook(String gid){

    }

    /**
     * The three page methods each pass a fixed address to openUrl.
     */
    public void goToFbPage() {
        String FacebookPage = "https://social.example/pool-game";
        openUrl(FacebookPage);
    }

    public void goToPrivacy() {
        String Privacy = "https://legal.example/privacy";
        openUrl(Privacy);
    }

    public void goToAgreement() {
        String Agreement = "https://legal.example/terms";
        openUrl(Agreement);
    }

    /**
     * reset clears the saved consent, so the update request runs as if for a new user and can show
     * the form again. It applies SetGDPR directly on each success, without checkSetGDPR's
     * once-only flag or isEUPlayer check. It needs InitGoogleUMP to have run, because it reuses
     * m_consentInformation and m_params.
     */
    public void showGDPR(){
        Log.i(TAG, "showGDPR");
        m_consentInformation.reset();

        m_consentInformation.requestConsentInfoUpdate(
                m_myGameActivity,
                m_params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        m_myGameActivity,
                        (FormError formError) -> {
                            // Consent has been gathered.
                            if (formError != null) {
                                Log.w(TAG, "RequestGoogleUMP fail" + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                            }
                            if (m_consentInformation.canRequestAds()) {
                                Log.i(TAG, "RequestGoogleUMP ok");
                                //其实canRequestAds的时候已经被自动设置了  sharedPreferences
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_myGameActivity);
                                //有GDPR，去个性化广告
                                String sIABTCF_SpecialFeaturesOptIns = sharedPreferences.getString("IABTCF_SpecialFeaturesOptIns", "");
                                Log.i(TAG, "CMP IABTCF_SpecialFeaturesOptIns: " + sIABTCF_SpecialFeaturesOptIns);
                                // The same reading as checkSetGDPR. For example "1" gives true,
                                // and "" or "0" gives false.
                                boolean bGDPRResult = !sIABTCF_SpecialFeaturesOptIns.isEmpty() && sIABTCF_SpecialFeaturesOptIns.charAt(0) == '1';
                                Log.i(TAG, "GDPR result: " + (bGDPRResult?"同意":"拒绝"));
                                m_adSDK.SetGDPR(bGDPRResult);
                            }
                        }
                ),
                (FormError formError) -> {
                    Log.w(TAG, "InitGoogleUMP error" + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                });
    }

    /**
     * 检测是否安装了某个包名的app
     *
     * @param context
     * @param packageName 想要检测的app包名
     * @return 布尔类型的返回值，true为安装，false反之
     */
    public static boolean isPackageExisted(Context context, String packageName) {
        // Any package the lookup cannot find counts as not installed.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // 没安装
            return false;
        }
        //已经安装
        return true;
    }

    /**
     * True only for REQUIRED or OBTAINED. UNKNOWN and NOT_REQUIRED both give false.
     */
    public boolean isEUPlayer(){
        int consentStatus = m_consentInformation.getConsentStatus();
        Log.i(TAG, "InitGoogleUMP 参数：consentStatus:" + consentStatus + " isConsentFormAvailable:" + (m_consentInformation.isConsentFormAvailable() ? "true" : "false"));
        return consentStatus == ConsentInformation.ConsentStatus.REQUIRED || consentStatus == ConsentInformation.ConsentStatus.OBTAINED;
    }

    public boolean isInstallFB(){
        boolean isInstallFB = isPackageExisted(m_myGameActivity, "com.facebook.katana");
        LOGI("isInstallFB: " + isInstallFB);
        return isInstallFB;
    }

    /**
     * Delegates to the billing object. Restored purchases come back through its callbacks, not
     * here.
     */
    public void RestorePurchase(){
        m_BillingClientLifecycle.queryToRestore();
    }

    public String getAdjustAdId(){
        return Adjust.getAdid();
    }

    /**
     * Holds a fixed marker text until the getAdjustGoogleAdId callback replaces it.
     */
    private String m_strGpsAdId = "GpsAdIdInit";

    public String getAdjustGpsAdId(){
        return  m_strGpsAdId;
    }

    /**
     * Asynchronous. The id arrives later in the callback, and the engine reads it afterwards
     * through getAdjustGpsAdId.
     */
    public void getAdjustGoogleAdId(){
        Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String gpsAdid) {
                Log.i(TAG, "onGoogleAdIdRead");
                m_strGpsAdId = gpsAdid;
            }
        });
    }

    public void contactus() {
        String email = "support@mail.example";
        // The subject joins app version, device model, OS version and device name so that support
        // can see the device details.
        String title = "8 Ball Blitz feedback" + "(" + getAppVersion() + "," + getDeviceModel() + "," + "Android OS " + getOSVersion() + "," + getDeviceName() + ")";
        String content = "Club 8Ball\n\n";
        sendEmail(email, title, content);
    }

    /**
     * Forwards only changes of state. While the activity is missing or the native side is not
     * initialised, m_nNetState is left unchanged, so the same state is sent once init is done. For
     * example, state 1 reported before init is dropped, and a later report of 1 after init goes
     * through because the stored value is still -1.
     */
    public static void NetworkState(int nState) {

        if (m_nNetState != nState) {
            if (m_myGameActivity == null || !m_myGameActivity.getNDKIsInit())
                return;

            //内容不一样，更换状态
            m_nNetState = nState;
            m_myGameActivity.APINetworkStateJNI(m_nNetState);

        }

    }

    /**
     * Before native init the width is dropped, not queued.
     */
    @Override
    public void setNotchWidth(int nWidth) {
        try {
            if (getNDKIsInit()) {
                APISetNotchWidthJNI(nWidth);
            }
        } catch (Exception e) {
            Log.e(TAG, "setNotchWidth", e);
        }

    }

    public boolean loadAd() {
        LOGI("loadAd");
        // The load request is asynchronous. true only means it was issued, and canShowAD reports
        // readiness.
        m_adSDK.loadADInterstitialStatic();
        return true;
    }

    public boolean canShowAD() {
        LOGI("canShowAD");
        return m_adSDK.interstitialEnable();
    }

    public boolean showAD() {
        LOGI("showAD");
        m_adSDK.showADInterstitial();
        return true;
    }

    public boolean loadVideo() {
        LOGI("loadVideo");
        // As with loadAd, true only means the request was issued. canPlayVideo reports readiness.
        m_adSDK.loadADRewardVideo();
        return true;
    }

    public boolean canPlayVideo() {
        LOGI("canPlayVideo");
        return m_adSDK.rewardVideoEnable();
    }

    public void playVideo() {
        LOGI("playVideo");
        m_adSDK.showADRewardVideo();
    }

    public void testAd(String s) {
        LOGI("testAd");
    }

    public void testVideo(String s) {
        LOGI("testVideo");
    }

    public void stopAD() {
        LOGI("stopAD");
    }

//--------------------------------------游戏端输出---------------------------------------------
    public static boolean IsSubscription(int buyId) {
        // Exactly four fixed ids count as subscriptions, and every other id is a one-time item.
        // sendBuyIap and payPriceLocation both depend on this split.
        return (buyId == 10124) || (buyId == 10125) || (buyId == 10235) || (buyId == 10248);
    }

    /**
     * These natives are implemented in the library loaded by the static block.
     */
    public static native void APIBuyJNI(int vip, String receipt);

    /**
     * Called by sendBuyIap when resolving or launching a purchase throws.
     */
    public static native void APIBuyFailJNI();

    public static native void APISetBuyErrorCode(int code);

    public native void APIInputAudioJNI(byte[] pData);

    public native void APIExternUserLogoutJNI();

    public native void APIExternUserIdJNI(String szName);

    public native void APIExternUserNameJNI(String szName);

    public native void APIExternUserHeadUrlJNI(String szHeadUrl);

    public native void APIPlayVideoOkJNI();

    public native void APILoadVideoFail(String sReason);

    public native void APICloseAdJNI();

    public native void APIStartPlayVideoJNI();

    /**
     * Called only from NetworkState, after native init and only on a change of state.
     */
    public native void APINetworkStateJNI(int nState);

    /**
     * Receives two arrays of equal length, from setPayPrice, where nID[i] is priced by sPrice[i].
     */
    public native void APIGetGooglePayInfoJNI(int[] nID, String[] sPrice);

    public native void APISetNotchWidthJNI(int nWidth);

    /**
     * Created at the start of onCreate and used by every ad and lifecycle method without a null
     * check.
     */
    private MopubAndroid m_adSDK = null;
}
