/*
 * Wraps the AppLovin MAX SDK so the game can load and show one interstitial and one rewarded
 * video. init starts SDK initialization; its callback sets the init flag, applies any stored
 * consent and creates both ad objects, and creating an ad starts its first load. Each ad kind has
 * its own load state (0 none, 1 loading, 2 loaded, 3 failed), load timestamp and failure count,
 * which the load methods read and the SDK listeners write. Listeners report fills, shows and
 * closes to GameActivity, and paid revenue for both kinds goes to Adjust and Firebase.
 */
package com.dallerel.ballclub;

import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MopubAndroid {
	private static final String TAG = "MopubSDK";

	// Max ads 广告ID
	private static final String Interstitial_Ad_Unit_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";		//插屏
	private static final String RewardVideo_Ad_Unit_ID = "YOUR_REWARDED_AD_UNIT_ID";		//视频

	/**
	 * The four load states used by both ad kinds. A load request is skipped in state 2, and in
	 * state 1 until the wait time has passed.
	 */
	private static final int State_Load_None = 0;
	private static final int State_Load_Ing = 1;
	private static final int State_Load_Success = 2;
	private static final int State_Load_Failed = 3;
	private int State_LoadInterstitial_Static = State_Load_None;	//0:未加载,1:正在加载中,2:加载成功,3:加载失败
	private int State_LoadRewardVideo = State_Load_None;	//0:未加载,1:正在加载中,2:加载成功,3:加载失败
	private int Count_InterstitialDisplay = 0;

	/**
	 * Consecutive failures per ad kind. Each load or display failure starts another load while the
	 * count is below 5, so the fifth failure in a row stops the retries. A successful load resets
	 * the count to 0.
	 */
	private int m_nInterstitialErrorCount = 0;
	private int m_nRewardVideoErrorCount = 0;
	/**
	 * 30 000 ms. A load still in state 1 blocks new requests only until this much time has passed
	 * since it began, so a load whose callback never comes is restarted by the next call after 30
	 * s.
	 */
	private static final long m_LoadWaitTime = 30 * 1000;

	private MopubAndroid m_adSDK = null;
	private MaxInterstitialAd m_Interstitial = null;
	private MaxRewardedAd m_RewardedAd = null;
	private GameActivity m_activity = null;
	/**
	 * Start times of the latest interstitial and rewarded loads, compared with m_LoadWaitTime.
	 */
	private long m_LoadInterstitialTime = 0;
	private long m_LoadRewardVideoTime = 0;

	/**
	 * Set by onUserRewarded and read by the rewarded onAdHidden. showADRewardVideo clears it
	 * first, so a reward from an earlier video is not reported again.
	 */
	boolean m_bComplete = false;
	/**
	 * True only once the SDK init callback has run. Before that, load calls return at once and
	 * create calls restart init.
	 */
	boolean m_bIsInitSDKSucess = false;
	/**
	 * -1 means no consent choice has been given yet. 1 or 0 is applied in the init callback when
	 * SetGDPR ran before the SDK was ready.
	 */
	int m_nGDPRState = -1;

	/**
	 * Clears both failure counts and starts SDK init. Ad objects exist only after the init
	 * callback, so show calls made earlier reach load calls that return early.
	 */
	public void init(GameActivity activity) {
		m_adSDK = this;
		m_activity = activity;
		m_nInterstitialErrorCount = 0;
		m_nRewardVideoErrorCount = 0;
		initAdSDK();
		Log.d(TAG, "init");
	}

	/**
	 * Always stores the choice. It is passed to AppLovin now only if the SDK is already
	 * initialized; otherwise onSdkInitialized applies it.
	 */
	public void SetGDPR(boolean bEEASubject)
	{
		m_nGDPRState = (bEEASubject?1:0);
		if (m_activity!=null && m_bIsInitSDKSucess == true) {
			AppLovinPrivacySettings.setHasUserConsent(bEEASubject, m_activity);
		}
	}

	/**
	 * Shared by both ad kinds. For each paid impression it sends the revenue, always labelled USD,
	 * to Adjust and logs it as a custom Firebase event along with the ad's network, unit and
	 * format.
	 */
	private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
		/**
		 * AppLovin invokes this method when the ad impression is recorded.
		 */
		@Override
		public void onAdRevenuePaid(MaxAd ad) {
			AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
			adRevenue.setRevenue(ad.getRevenue(), "USD");
			Log.d(TAG, "ApplovinMAX onAdRevenuePaid currency:" + ad.getRevenue());
			adRevenue.setAdRevenueNetwork(ad.getNetworkName());
			adRevenue.setAdRevenueUnit(ad.getAdUnitId());
			adRevenue.setAdRevenuePlacement(ad.getPlacement());
			Adjust.trackAdRevenue(adRevenue);

			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
			params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
			params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getDisplayName());
			params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad.getAdUnitId());
			params.putDouble(FirebaseAnalytics.Param.VALUE, ad.getRevenue());
			params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
			FirebaseAnalytics.getInstance(m_activity).logEvent("custom_ad_impression", params);
		}
	};

	private MaxAdListener maxAdListener = new MaxAdListener() {
		@Override
		public void onAdLoaded(MaxAd ad) {
			Log.d(TAG, "Interstitial onAdLoaded");
			m_activity.setGameLogEvent("ad_interstitial_fill");
			m_nInterstitialErrorCount = 0;
			State_LoadInterstitial_Static = State_Load_Success;
		}

		@Override
		public void onAdDisplayed(MaxAd ad) {
			m_activity.setGameLogEvent("ad_interstitial_show");
			Log.d(TAG, "Interstitial onAdDisplayed");
		}

		@Override
		public void onAdHidden(MaxAd ad) {
			Log.d(TAG, "Interstitial onAdHidden");
			m_activity.setGameLogEvent("ad_interstitial_finish");
			// The state is reset to none before the reload, because in the loaded state
			// loadADInterstitialStatic would return without loading.
			State_LoadInterstitial_Static = State_Load_None;
			loadADInterstitialStatic();

			m_activity.APICloseAdJNI();
		}

		@Override
		public void onAdClicked(MaxAd ad) {
			Log.d(TAG, "Interstitial onAdClicked");
		}

		@Override
		public void onAdLoadFailed(String adUnitId, MaxError error) {
			Log.d(TAG, "Interstitial onAdLoadFailed error" + error);
			// The failed state passes both guards in loadADInterstitialStatic, so the retry starts
			// at once. Counts 1 to 4 retry; the fifth failure in a row does not.
			State_LoadInterstitial_Static = State_Load_Failed;
			m_nInterstitialErrorCount++;
			if( m_nInterstitialErrorCount < 5) {
				loadADInterstitialStatic();
			}
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, MaxError error) {
			Log.d(TAG, "Interstitial onAdDisplayFailed error" + error);
			State_LoadInterstitial_Static = State_Load_Failed;
			m_nInterstitialErrorCount++;
			if( m_nInterstitialErrorCount < 5) {
				loadADInterstitialStatic();
			}
		}
	};

	/**
	 * RewardedVideoAd Listener
	 */
	private MaxRewardedAdListener maxRewardedAdListener = new MaxRewardedAdListener() {
		// Unused: whether the game gets a reward depends only on onUserRewarded.
		@Override
		public void onRewardedVideoStarted(MaxAd ad) {
		}
		@Override
		public void onRewardedVideoCompleted(MaxAd ad) {
		}
		@Override
		public void onAdLoaded(MaxAd ad) {
			m_nRewardVideoErrorCount = 0;
			Log.d(TAG, "video onRewardedVideoLoad Success");
			m_activity.setGameLogEvent("ad_video_fill");
			State_LoadRewardVideo = State_Load_Success;
		}

		@Override
		public void onAdDisplayed(MaxAd ad) {
			m_activity.setGameLogEvent("ad_video_show");
			Log.d(TAG, "video onAdDisplayed");
		}

		@Override
		public void onAdHidden(MaxAd ad) {
			Log.d(TAG, "video onAdHidden");
			// A finished video is reported to the game only if the user was rewarded while it
			// showed. No reload starts here, so the next load comes from a later load or show
			// call.
			if (m_bComplete == true) {
				m_bComplete = false;
				m_activity.APIPlayVideoOkJNI();
				m_activity.setGameLogEvent("ad_video_finish");
			}
			State_LoadRewardVideo = State_Load_None;
		}

		@Override
		public void onAdClicked(MaxAd ad) {
			Log.d(TAG, "video onAdClicked");
		}

		@Override
		public void onAdLoadFailed(String adUnitId, MaxError error) {

			Log.d(TAG, "video onAdLoadFailed");
			State_LoadRewardVideo = State_Load_Failed;
			m_nRewardVideoErrorCount++;
			if( m_nRewardVideoErrorCount < 5) {
				loadADRewardVideo();
			}
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, MaxError error) {
			Log.d(TAG, "video onAdDisplayFailed error = " + error);
			State_LoadRewardVideo = State_Load_Failed;
			m_nRewardVideoErrorCount++;
			if( m_nRewardVideoErrorCount < 5) {
				loadADRewardVideo();
			}
		}
		
		@Override
		public void onUserRewarded(MaxAd ad, MaxReward reward) {
			Log.d(TAG, "video onUserRewarded");
			
			m_bComplete = true;
		}
	};

	/**
	 * Sets MAX as the mediation provider, then starts initialization, which completes
	 * asynchronously. An exception is only logged, and the init flag stays false.
	 */
	private void initAdSDK() {
		try {
			m_bIsInitSDKSucess = false;
			AppLovinSdk.getInstance(m_activity).setMediationProvider(AppLovinMediationProvider.MAX);

			AppLovinSdk.initializeSdk(m_activity, new AppLovinSdk.SdkInitializationListener() {
				@Override
				public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
					Log.d(TAG, "ApplovinMAX SDK initialized");
					//加载插屏广告
					m_bIsInitSDKSucess = true;
					if (m_nGDPRState > -1) {
						AppLovinPrivacySettings.setHasUserConsent(m_nGDPRState==1, m_activity);
					}
					createInterstitialAd();
					createRewardedAd();
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "ADSDK Init:", e);
		}
	}

	/**
	 * Guards run in this order: not initialized, already loaded, or a load started less than 30 s
	 * ago each return. Otherwise it records the time and state 1, then starts work. Example: a
	 * load begun at 0 s blocks a call at 10 s, but a call at 31 s starts a new one.
	 */
	public void loadADInterstitialStatic() {
		if (m_bIsInitSDKSucess == false)
			return;

		Log.d(TAG, "loadADInterstitialStatic State_LoadInterstitial_Static = " + State_LoadInterstitial_Static + " State_Load_Ing = 1");
		if (State_LoadInterstitial_Static == State_Load_Success)
			return;

		long now = System.currentTimeMillis();
		if (State_LoadInterstitial_Static == State_Load_Ing && now - m_LoadInterstitialTime < m_LoadWaitTime) {
			Log.d(TAG, "loadADInterstitialStatic time < 30");
			return;
		}
		m_LoadInterstitialTime = now;
		State_LoadInterstitial_Static = State_Load_Ing;
		
		Log.d(TAG, "loadADInterstitialStatic m_Interstitial = " + m_Interstitial);
		if (m_Interstitial != null) {
			// The readiness check and loadAd run on a new thread. If an ad is already cached, the
			// state goes straight to loaded and no request is sent.
			new Thread(new Runnable() {
				public void run() {
					boolean bIsReady = m_Interstitial.isReady();
					if (bIsReady == true) {
						State_LoadInterstitial_Static = State_Load_Success;
					} else {
						m_activity.setGameLogEvent("ad_interstitial_request");
						m_Interstitial.loadAd();
					}
				}
			}).start();
		} else {
			createInterstitialAd();
		}
	}

	/**
	 * Shows only a ready ad; otherwise it asks for a load, and the game gets no ad this time. The
	 * close is reported through onAdHidden.
	 */
	public void showADInterstitial() {
		Log.d(TAG, "Interstitial showADInterstitial");
		if (m_Interstitial != null) {
			if (m_Interstitial.isReady()) {
				m_Interstitial.showAd();
			} else {
				loadADInterstitialStatic();
			}
		} else {
			loadADInterstitialStatic();
		}
	}

	public boolean interstitialEnable() {
		if (m_Interstitial != null) {
			return m_Interstitial.isReady();
		}
		return false;
	}

	/**
	 * Before init succeeds this restarts SDK init instead of creating the ad. After that, it
	 * builds the interstitial, attaches both listeners and starts a load.
	 */
	void createInterstitialAd() {
		Log.d(TAG, "ApplovinMAX createInterstitialAd");

		if (m_bIsInitSDKSucess == false)
		{
			initAdSDK();
		}
		else {
			m_Interstitial = new MaxInterstitialAd(Interstitial_Ad_Unit_ID, m_activity);
			m_Interstitial.setListener(maxAdListener);
			m_Interstitial.setRevenueListener(maxAdRevenueListener);
			loadADInterstitialStatic();
		}
	}

	/**
	 * Follows the same guards and 30 s rule as loadADInterstitialStatic, but with the rewarded
	 * ad's state and timestamp.
	 */
	public void loadADRewardVideo() {
		if (m_bIsInitSDKSucess == false)
			return;

		Log.d(TAG, "loadADRewardVideo State_LoadRewardVideo = " + State_LoadRewardVideo + " State_Load_Ing = 1");
		if (State_LoadRewardVideo == State_Load_Success)
			return;

		long now = System.currentTimeMillis();
		if (State_LoadRewardVideo == State_Load_Ing && now - m_LoadRewardVideoTime < m_LoadWaitTime) {
			Log.d(TAG, "loadADRewardVideo time < 30");
			return;
		}
		m_LoadRewardVideoTime = now;
		State_LoadRewardVideo = State_Load_Ing;

		Log.d(TAG, "loadADRewardVideo m_RewardedAd = " + m_RewardedAd);
		if (m_RewardedAd != null) {
			new Thread(new Runnable() {
				public void run() {
					boolean bIsReady = m_RewardedAd.isReady();
					if (bIsReady == true) {
						State_LoadRewardVideo = State_Load_Success;
					} else {
						m_activity.setGameLogEvent("ad_video_request");
						m_RewardedAd.loadAd();
					}
				}
			}).start();
		} else {
			createRewardedAd();
		}
	}

	/**
	 * Clears the reward flag before showing, so only an onUserRewarded call during this video
	 * makes onAdHidden report success. When no ad is ready, it only requests a load.
	 */
	public void showADRewardVideo() {
		Log.d(TAG, "ApplovinMAX showADRewardVideo");

		m_bComplete = false;
		if (m_RewardedAd != null) {
			if (m_RewardedAd != null && m_RewardedAd.isReady()) {
				Log.d(TAG, "ApplovinMAX showVideo ok:");
				m_RewardedAd.showAd();
			} else {
				loadADRewardVideo();
			}
		} else {
			loadADRewardVideo();
		}
	}

	public boolean rewardVideoEnable() {
		if (m_RewardedAd != null) {
			return m_RewardedAd.isReady();
		}
		return false;
	}

	/**
	 * Same flow as createInterstitialAd, but the rewarded ad comes from MaxRewardedAd.getInstance
	 * for the unit ID.
	 */
	void createRewardedAd() {
		if (m_bIsInitSDKSucess == false)
		{
			initAdSDK();
		}
		else {
			Log.d(TAG, "ApplovinMAX createRewardedAd");

			m_RewardedAd = MaxRewardedAd.getInstance(RewardVideo_Ad_Unit_ID, m_activity);

			m_RewardedAd.setListener(maxRewardedAdListener);
			m_RewardedAd.setRevenueListener(maxAdRevenueListener);

			loadADRewardVideo();
		}
	}

	/**
	 * The lifecycle hooks only log; the ad SDK gets no pause, resume or destroy calls from here.
	 */
	public void onResume()
	{
		Log.d(TAG, "SDK onResume");
	}

	public void onPause()
	{
		Log.d(TAG, "SDK onPause");
	}

	public void onDestroy()
	{
		Log.d(TAG, "SDK onDestroy");
	}

	public int getCountInterstitialDisplay()
	{
		return Count_InterstitialDisplay;
	}
}
