/*
 * Drives the ad wrapper that GameActivity holds through the SDK listeners it registered, which are
 * read out of its private fields by reflection. The tests check its load states, its retry limit,
 * the callbacks that reach the game, its revenue reporting and its consent handling. Each test
 * starts from a fresh launch, and most first call sdkUp so that the wrapper acts as it does after
 * SDK initialization. Load states are compared as raw ints with the values traced in each test,
 * and the lines the game received are counted under the "game" log tag.
 */
package com.dallerel.ballclub;

import static com.dallerel.ballclub.Game.ads;
import static com.dallerel.ballclub.Game.await;
import static com.dallerel.ballclub.Game.field;
import static com.dallerel.ballclub.Game.count;
import static com.dallerel.ballclub.Game.launch;
import static com.dallerel.ballclub.Game.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinPrivacySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's part (a fill, a display, a reward, a failure) is played through the listeners that
 * MopubAndroid registers, since no ad network answers here.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The proxy answers only getCode, with 204. Any other method returns null, and one that
     * returns a primitive would throw on unboxing.
     */
    private static final MaxError NO_FILL = sdk(MaxError.class, Collections.singletonMap("getCode", 204));

    private GameActivity activity;
    private MopubAndroid ads;
    private MaxAd ad;

    /**
     * Every test gets its own launch, so the wrapper's states and error counters start over.
     */
    @Before
    public void launchApp() {
        activity = launch();
        ads = ads(activity);
        Map<String, Object> answers = new HashMap<>();
        answers.put("getRevenue", 0.0123);
        answers.put("getNetworkName", "network");
        answers.put("getAdUnitId", "unit");
        answers.put("getPlacement", "placement");
        answers.put("getFormat", MaxAdFormat.INTERSTITIAL);
        ad = sdk(MaxAd.class, answers);
    }

    /** The initialized state, reached as onSdkInitialized reaches it. */
    private void sdkUp() {
        ads.m_bIsInitSDKSucess = true;
        ads.createInterstitialAd();
        ads.createRewardedAd();
    }

    /**
     * In these tests the state is 0 before any request and 1 after createInterstitialAd or a
     * retry. It is 2 once an ad is loaded and asked for again, and 3 after the fifth failure in a
     * row.
     */
    private int interstitial() {
        return field(ads, "State_LoadInterstitial_Static");
    }

    private int video() {
        return field(ads, "State_LoadRewardVideo");
    }

    @Test
    public void interstitialClosesToTheGameAndTheNextIsAskedFor() {
        sdkUp();
        // createInterstitialAd leaves state 1, and no ad can be shown before onAdLoaded.
        assertEquals(1, interstitial());
        assertFalse(activity.canShowAD());
        MaxAdListener sdk = field(ads, "maxAdListener");
        sdk.onAdLoaded(ad);
        // Asking again once an ad is loaded moves the state to 2 instead of starting a new load.
        activity.loadAd();
        assertEquals(2, interstitial());

        sdk.onAdDisplayed(ad);
        // Hiding the shown ad tells the game exactly once and puts the state back to 1, the next
        // load.
        sdk.onAdHidden(ad);
        assertEquals(1, count("game", "APICloseAdJNI()"));
        assertEquals(1, interstitial());
    }

    @Test
    public void rewardedVideoPaysOnlyAfterTheReward() {
        sdkUp();
        // As with interstitials, no video can be played until a fill arrives.
        assertFalse(activity.canPlayVideo());
        MaxRewardedAdListener sdk = field(ads, "maxRewardedAdListener");
        sdk.onAdLoaded(ad);
        activity.playVideo();
        sdk.onAdDisplayed(ad);
        sdk.onUserRewarded(ad, sdk(MaxReward.class, Collections.emptyMap()));
        sdk.onAdHidden(ad);
        assertEquals(1, count("game", "APIPlayVideoOkJNI()"));
        assertEquals(0, video());

        // A second video hidden without onUserRewarded must not pay, so the OK count stays at 1.
        // The state returns to 1 only when loadVideo is called.
        sdk.onAdLoaded(ad);
        activity.playVideo();
        sdk.onAdHidden(ad);
        assertEquals(1, count("game", "APIPlayVideoOkJNI()"));
        activity.loadVideo();
        assertEquals(1, video());
    }

    @Test
    public void loadsWaitForTheSdkAreNotRepeatedAndRetryFourTimes() {
        // While the SDK is not up, every load and show is ignored: both states stay 0 and no
        // interstitial object is made.
        ads.m_bIsInitSDKSucess = false;
        activity.loadAd();
        activity.showAD();
        activity.loadVideo();
        activity.playVideo();
        assertEquals(0, interstitial());
        assertEquals(0, video());
        assertNull(field(ads, "m_Interstitial"));

        sdkUp();
        // A second loadAd right after sdkUp keeps the earlier request time and logs that less than
        // 30 has passed since then.
        long asked = field(ads, "m_LoadInterstitialTime");
        activity.loadAd();
        assertEquals(asked, (long) field(ads, "m_LoadInterstitialTime"));
        assertTrue(Game.log("MopubSDK").contains("loadADInterstitialStatic time < 30"));

        MaxAdListener interstitialSdk = field(ads, "maxAdListener");
        MaxRewardedAdListener videoSdk = field(ads, "maxRewardedAdListener");
        // Load and display failures count toward the same limit. Four rounds of either kind each
        // leave state 1, a retry, and the fifth failure on each side moves the state to 3.
        for (int failure = 1; failure <= 4; failure++) {
            interstitialSdk.onAdLoadFailed("unit", NO_FILL);
            videoSdk.onAdDisplayFailed(ad, NO_FILL);
            assertEquals(1, interstitial());
            assertEquals(1, video());
        }
        interstitialSdk.onAdDisplayFailed(ad, NO_FILL);
        videoSdk.onAdLoadFailed("unit", NO_FILL);
        assertEquals(3, interstitial());
        assertEquals(3, video());

        // A successful load zeroes the error count, so a single failure after it is again a retry
        // at state 1.
        interstitialSdk.onAdLoaded(ad);
        assertEquals(0, (int) field(ads, "m_nInterstitialErrorCount"));
        interstitialSdk.onAdLoadFailed("unit", NO_FILL);
        assertEquals(1, interstitial());
    }

    @Test
    public void adRevenueGoesToAdjustAndFirebase() {
        MaxAdRevenueListener sdk = field(ads, "maxAdRevenueListener");
        // The ad's revenue of 0.0123 reaches Firebase as the value of custom_ad_impression. It
        // also reaches Adjust as a package in USD tagged with the ad's unit.
        sdk.onAdRevenuePaid(ad);
        await("Firebase's ad impression", () -> Game.firebaseKept("custom_ad_impression", 0.0123));
        await("Adjust's ad revenue package", () -> Game.adjustPackages().stream().anyMatch(queued ->
                "applovin_max_sdk".equals(queued.getParameters().get("source"))
                        && "0.0123".equals(queued.getParameters().get("revenue"))
                        && "USD".equals(queued.getParameters().get("currency"))
                        && "unit".equals(queued.getParameters().get("ad_revenue_unit"))));
    }

    @Test
    public void consentIsKeptUntilTheSdkIsUpThenAppliedAtOnce() {
        // Consent given before initialization is kept until the SDK comes up and applied then.
        // After that, a change applies at once.
        ads.SetGDPR(true);
        await("the ad SDK", () -> ads.m_bIsInitSDKSucess);
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        ads.SetGDPR(false);
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));

        // The SDK, once up, answers the next launch inside onCreate, whose first loads log to Firebase.
        launch();
        // Zero means that the first Firebase logs of the second launch did not hit the logged
        // failure line.
        assertEquals(0, count("xqge_culb", "setGameLogEvent FireBase失败"));
    }
}
