/*
 * Drives a MoPub-mediated ad stack. It reads a config, starts the partner ad SDKs and then MoPub,
 * and passes GDPR and CCPA choices to each partner before it creates and runs the banner,
 * interstitial and rewarded objects. Control runs initializeConfig, then initialize, then the
 * partner-network callback, then moPubInitializeSdk, then onInitComplete on the main thread, and
 * finally initAllInternalThings. initAllInternalThings waits until isNeedShowConsent turns false,
 * for example after grantConsent. The shared FAdsParams, the three ad objects, the overlay
 * FrameLayout and the listener all live on this instance, and the listener must be set before
 * initialization.
 */
package com.almedex.fads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.almedex.AdFormat;
import com.almedex.FAdsConnectivity;
import com.almedex.FAdsWaterfall;
import com.almedex.fads.networks.AdColonyNetwork;
import com.almedex.fads.networks.AmazonNetwork;
import com.almedex.fads.networks.InMobiNetwork;
import com.almedex.fads.networks.PangleNetwork;
import com.almedex.fads.networks.SmaatoNetwork;
import com.almedex.fads.prebid.HeaderBiddingApi;
import com.almedex.fads.prebid.HeaderBiddingEvents;
import com.facebook.ads.AdSettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.mediation.mopub.FyberAdapterConfiguration;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentData;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.my.target.common.MyTargetPrivacy;
import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.verizon.ads.VASAds;
import com.yandex.mobile.ads.MobileAds;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FAds {

    /**
     * Created by initInterstitial and cleared by unsubscribeInterstitial or onDestroy. A null
     * value means interstitial readiness checks report READY_STATE_NOT_ENABLED.
     */
    private Interstitial mInterstitial;
    private RewardedVideo rewardedVideo;
    /**
     * Created lazily by initBanner once MoPub is initialized, an ad unit exists and consent allows
     * it. It lives inside frameLayout.
     */
    private PreCachedBanner banner;
    /**
     * Full-screen overlay container that holds the banner. It is attached with addContentView to
     * whichever activity currently shows the banner, and it is moved when that activity changes.
     */
    private FrameLayout frameLayout;
    private FAdsListener listener;
    /**
     * Registered at most once per instance, and unregistered in onDestroy so that a later
     * registration is possible again.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallback;
    /**
     * Null until setTablet runs. initBannerMaxSize skips sizing while it is null, so it must be
     * set before that call.
     */
    private Boolean tablet;
    private Handler handler;
    /**
     * Filled in onInitComplete from MoPub. Every consent query falls back to "needs consent" or
     * "unknown" while it is null.
     */
    private PersonalInfoManager mPersonalInfoManager;
    private ImpressionListener mImpressionListener;
    private FAdsWaterfall.FAdsEventSender eventSender;

    /**
     * Master switch read by initAllInternalThings and onResume. When false, third-party
     * initialization stops and resumes do not reactivate the ad objects.
     */
    private boolean active = true;
    protected boolean destoyed;
    protected boolean wasInit;
    /**
     * True once the user granted consent here (stored flag) or MoPub reports EXPLICIT_YES.
     * isNeedShowConsent reads it only for the DNT status.
     */
    private boolean consentGranted = false;
    /**
     * Set when grantConsent arrives before MoPub has a consent manager. onInitComplete replays the
     * grant as soon as MoPub is ready.
     */
    private boolean isNeedInitConsent = false;

    /**
     * Vendor-list and privacy-policy links copied from MoPub's consent data. Both stay empty
     * strings if MoPub supplies none, and they are handed to the listener in onInitComplete.
     */
    private String urlMpVendors = "";
    private String urlMpPrivacy = "";

    //fads params
    private FAdsParams fAdsParams = new FAdsParams();

    /**
     * Per-format enable flags set by the fadsEnable* methods. They are read again after
     * initialization or a consent change to decide which formats to build.
     */
    protected boolean bannerEnabled = false;
    /**
     * Records that the app asked for a banner, together with its placement and tag.
     * showBannerIfNeed uses them to repeat the request after init, after consent and on resume.
     */
    protected boolean isNeedShowBanner = false;
    protected String placement;
    protected String tag;
    protected boolean interstitialEnabled = false;
    protected boolean rewardedEnabled = false;
    /**
     * True from the moment MoPub.initializeSdk is called until onInitComplete runs. It is passed
     * to the partner-network initializer.
     */
    protected boolean isMopubInitializing = false;

    //usersetters
    protected void setListener(FAdsListener listener) {
        this.listener = listener;
        if (mInterstitial != null)
            mInterstitial.setListener(listener);
        if (banner != null)
            banner.setListener(listener);
    }

    /**
     * Only changes the in-memory flag. It takes effect at the next initialize (Google rdp,
     * Facebook LDU), the next initAllInternalThings (us_privacy string) and consentChanged.
     */
    protected void setCCPAOptOut(boolean apply) {
        fAdsParams.ccpaOptOut = apply;
    }

    /**
     * CCPA applicability is sticky across launches. A true value is written to disk, and later
     * calls OR the argument with the stored value. For example, setCCPAAply(true) followed by
     * setCCPAAply(false) in a later session still leaves ccpaApply true. Disk is only touched when
     * an ad object can supply an activity, because getCurrentActivity returns null before any is
     * created.
     */
    protected void setCCPAAply(boolean apply) {
        boolean ccpa_info_from_disk = false;
        Activity activity = getCurrentActivity();
        if (activity != null) {
            ccpa_info_from_disk = FAdsUtils.readBool(activity, "ccpa_apply");

            if (apply) {
                FAdsUtils.storeBool(activity, "ccpa_apply", true);
            }
        }
        fAdsParams.ccpaApply = (apply || ccpa_info_from_disk);
    }

    protected void setLog(boolean setLog) {
        // Logging can only be switched on. Once log is true, a later setLog(false) keeps it true
        // because of the OR.
        fAdsParams.log = (setLog || fAdsParams.log);
        setLogInternal();
    }

    /**
     * Pushes the current log flag to every partner SDK at once. AppLovin is skipped while no ad
     * object can supply an activity, and the whole block is guarded so a missing SDK class is only
     * logged.
     */
    private void setLogInternal() {
        try {
            if (fAdsParams.log) {
                MoPubLog.setLogLevel(MoPubLog.LogLevel.DEBUG);
                UnityAds.setDebugMode(true);
                IronSourceLoggerManager.getLogger().setDebugLevel(0);
                HyprMXLog.enableDebugLogs(true);
                InneractiveAdManager.setLogLevel(0);
                if (getCurrentActivity() != null) {
                    AppLovinSdk.getInstance(getCurrentActivity()).getSettings().setVerboseLogging(true);
                }
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
            } else {
                MoPubLog.setLogLevel(MoPubLog.LogLevel.NONE);
                UnityAds.setDebugMode(false);
                IronSourceLoggerManager.getLogger().setDebugLevel(4);
                HyprMXLog.enableDebugLogs(false);
                InneractiveAdManager.setLogLevel(7);
                if (getCurrentActivity() != null) {
                    AppLovinSdk.getInstance(getCurrentActivity()).getSettings().setVerboseLogging(false);
                }
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
            }
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("setLogInternal: NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Throwable t) {
            FAdsUtils.writeLogs("setLogInternal: onError: " + t.getLocalizedMessage());
        }
    }


    //internal
    private void initialize(final Activity activity) {
        FAdsUtils.writeLogs("FAds Module version: 1.11.0");
        FAdsUtils.writeLogs("MoPub version: 5.14.0");
        FAdsUtils.writeLogs("Try to initialize with adUnits:\n"
                + "banner: " + fAdsParams.adUnitBanner + "\n"
                + "interstitial: " + fAdsParams.adUnitInterstitial + "\n"
                + "rewarded: " + fAdsParams.adUnitRewarded
        );
        // MoPub needs one ad unit to initialize. The first non-empty one is used, in the order
        // banner, interstitial, rewarded. For example, with an empty banner unit and a set
        // interstitial unit, the interstitial unit is passed. If all are empty, an empty string is
        // passed and the state is logged.
        String adUnit = "";
        if (!fAdsParams.adUnitBanner.isEmpty()) {
            adUnit = fAdsParams.adUnitBanner;
            FAdsUtils.writeLogs("adUnit for banner was selected as init adUnit");
        } else if (!fAdsParams.adUnitInterstitial.isEmpty()) {
            adUnit = fAdsParams.adUnitInterstitial;
            FAdsUtils.writeLogs("adUnit for interstitial was selected as init adUnit");
        } else if (!fAdsParams.adUnitRewarded.isEmpty()) {
            adUnit = fAdsParams.adUnitRewarded;
            FAdsUtils.writeLogs("adUnit for rewarded was selected as init adUnit");
        } else {
            FAdsUtils.writeLogs("All adUnits are empty!!! ");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_MOPUB, "all_empty_adunit");
        }

        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adUnit)
                .withLogLevel(isLogEnabled() ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.NONE)
                .withLegitimateInterestAllowed(true);
        // Fyber is registered as an extra mediated network only when an Inneractive app id is
        // configured. A missing adapter class is caught so that MoPub initialization still
        // continues.
        try {
            if (!fAdsParams.inneractiveAppId.isEmpty()) {
                Map<String, String> inneractiveConfiguration = new HashMap<>();
                inneractiveConfiguration.put("appID", fAdsParams.inneractiveAppId);
                builder.withAdditionalNetwork(FyberAdapterConfiguration.class.getName()).withMediatedNetworkConfiguration(FyberAdapterConfiguration.class.getName(), inneractiveConfiguration);
            }
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("Ogury: Inneractive NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Throwable t) {
            FAdsUtils.writeLogs("Ogury: Inneractive onError: " + t.getLocalizedMessage());
        }

        Map<String, String> configuration;
        // With CCPA opt-out, the Google adapter gets rdp=1 and gad_rdp is stored in shared
        // storage. Otherwise the stored key is removed, so that an opt-out from an earlier launch
        // does not linger.
        if (fAdsParams.ccpaOptOut) {
            configuration = new HashMap<>();
            configuration.put("rdp", "1");
            builder.withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), configuration);
            FAdsUtils.storeCommonInt(activity, "gad_rdp", 1);
        } else {
            FAdsUtils.removeCommonKey(activity, "gad_rdp");
        }
        // Facebook's data-processing options follow the same opt-out flag. An empty array sets no
        // restriction.
        try {
            if (fAdsParams.ccpaOptOut) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 1, 1000);
            } else {
                AdSettings.setDataProcessingOptions(new String[]{});
            }
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("Facebook NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Exception e) {
            FAdsUtils.writeLogs("AdSettings setDataProcessingOptions error " + e.getLocalizedMessage());
        }

        try {
            AppLovinSdk.initializeSdk(activity);
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("Applovin NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Exception e) {
            FAdsUtils.writeLogs("AppLovinSdk initializeSdk error " + e.getLocalizedMessage());
        }

        try {
            SmaatoNetwork.SmaatoConfiguration(builder);
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("SmaatoConfiguration NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Exception e) {
            FAdsUtils.writeLogs("SmaatoConfiguration initializeSdk error " + e.getLocalizedMessage());
        }

        // Run here again because AppLovin was only just initialized, and its verbose flag may have
        // been skipped earlier when no activity was available.
        try {
            setLogInternal();
        } catch (Exception e) {
            FAdsUtils.writeLogs("setLogInternal error " + e.getLocalizedMessage());
        }

        // Partner networks are initialized first, and MoPub starts only from this callback. The
        // initialized flag is ignored, so MoPub initialization proceeds whether or not the
        // networks succeeded, within initTimeOutNetworksInitialization as handled by the callee.
        FadsInitializedNetworks.biddingInitializedNetworks(activity, fAdsParams.initializationNetworks, fAdsParams.initTimeOutNetworksInitialization, new Function() {
            @Override
            public void invoke(boolean initialized) {
                moPubInitializeSdk(activity, builder);
            }
        }, isMopubInitializing, listener);
    }

    /**
     * Builds the final configuration and starts MoPub. If building or starting throws, the error
     * is reported and onInitComplete still runs, so the consent and listener flow is not left
     * waiting for a callback that will never come.
     */
    private void moPubInitializeSdk(final Activity activity,
                                    SdkConfiguration.Builder builder) {
        try {
            isMopubInitializing = true;
            SdkConfiguration sdkConfiguration = builder.build();
            MoPub.initializeSdk(activity, sdkConfiguration, sdkInitializationListener(activity));
        } catch (Exception e) {
            if (listener != null)
                listener.FAdsEvent("mopub_error_" + e.getMessage(), null, null);
            onInitComplete(activity);
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_MOPUB, "mp_er_" + e.getMessage());
        }
    }

    /**
     * MoPub's completion callback is handed to FAdsUtils.runOnUiThread with the main-looper
     * handler. Everything in onInitComplete, including view and listener work, is therefore
     * scheduled through the main thread.
     */
    private SdkInitializationListener sdkInitializationListener(final Activity activity) {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                FAdsUtils.runOnUiThread(getHandler(), new Runnable() {
                    @Override
                    public void run() {
                        onInitComplete(activity);
                    }
                });
            }
        };
    }

    /**
     * Runs once MoPub has finished initializing or has failed. It reads the consent links, replays
     * a pending grant, asks the listener for confirmation, installs the waterfall event sender and
     * the lifecycle and impression hooks, and then either continues to initAllInternalThings or
     * waits for consent.
     */
    private void onInitComplete(final Activity activity) {

        isMopubInitializing = false;

        mPersonalInfoManager = MoPub.getPersonalInformationManager();
        if (mPersonalInfoManager != null) {
            ConsentData consentData = mPersonalInfoManager.getConsentData();
            if (consentData != null) {
                urlMpVendors = consentData.getCurrentVendorListLink();
                urlMpPrivacy = consentData.getCurrentPrivacyPolicyLink();
            }
        }

        // After 3 seconds the SafetyCatch error state for this activity is reset.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SafetyCatch.resetErrorState(activity);
            }
        }, 3000);

        if (isNeedInitConsent) {
            grantMoPubConsent();
        }

        // Without a listener, or when the listener returns no activity, initialization stops here.
        // No event sender, lifecycle hook or ad format is set up. Only the null check is applied
        // to the returned activity, and the later steps keep using the activity passed in.
        if (listener == null) {
            FAdsUtils.writeLogs("FAds initilization error: listener is null. Use setListener before initialization");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_MOPUB, "mp_er_listener");
            return;
        } else {
            Activity parentActivity = listener.FAdsMoPubInitialized(urlMpPrivacy, urlMpVendors);
            if (parentActivity == null) {
                FAdsUtils.writeLogs("FAds initilization error: parentActivity is null");
                if (listener != null)
                    listener.FAdsEvent("fads_error_activity_null", null, null);
                FAdsLogger.storeLog(FAdsState.INITIALIZATION_MOPUB, "mp_er_activty");
                return;
            }
        }

        FAdsLogger.storeLog(FAdsState.INITIALIZATION_MOPUB, "1");

        FAdsUtils.writeLogs("FAds initilized");
        FAdsUtils.writeLogs("Vendors link: " + urlMpVendors);
        FAdsUtils.writeLogs("Privacy link: " + urlMpPrivacy);
        FAdsUtils.writeLogs("GDPR applicable: " + isGDPRApplicable());
        FAdsUtils.writeLogs("Consent status: " + currentConsentStatus());
        FAdsUtils.writeLogs("Should show consent dialog: " + shouldShowConsentDialog());

        // A grant stored by grantConsent in an earlier launch counts, and so does MoPub's own
        // EXPLICIT_YES status.
        consentGranted = FAdsUtils.readBool(activity, FAdsUtils.CONSENT_GRANTED);
        if (!consentGranted) {
            if (mPersonalInfoManager != null && mPersonalInfoManager.getPersonalInfoConsentStatus() == ConsentStatus.EXPLICIT_YES) {
                consentGranted = true;
            }
        }

        FAdsUtils.writeLogs("Need show consent dialog: " + isNeedShowConsent());
        FAdsUtils.writeLogs("Is consent granted: " + consentGranted);

        // Forwards slow-load timings to the listener. An event is forwarded only when its message
        // mentions "request" or "waterfall", the matching threshold for that format is above zero,
        // and the reported timeout exceeds it. For example, with bannerLongRequest 2.5, a banner
        // request message with timeout 3.1 is forwarded, and one with timeout 2.0 is not. A
        // threshold of 0 turns the check off.
        eventSender = new FAdsWaterfall.FAdsEventSender() {
            @Override
            public void sendEvent(AdFormat format, String message, HashMap<String, String> detail, float timeout) {
                switch (format) {
                    case BANNER:
                        if (message.contains("request") && fAdsParams.bannerLongRequest > 0 && timeout > fAdsParams.bannerLongRequest) {
                            if (listener != null) {
                                listener.FAdsEvent(message, detail, null);
                                FAdsUtils.writeLogs("request banner timings:\n" + message, detail);
                            }
                        }
                        if (message.contains("waterfall") && fAdsParams.bannerLongWaterfall > 0 && timeout > fAdsParams.bannerLongWaterfall) {
                            if (listener != null) {
                                listener.FAdsEvent(message, detail, null);
                                FAdsUtils.writeLogs("waterfall banner timings:\n" + message, detail);
                            }
                        }
                        break;
                    case INTERSTITIAL:
                        if (message.contains("request") && fAdsParams.interstitialLongRequest > 0 && timeout > fAdsParams.interstitialLongRequest) {
                            if (listener != null) {
                                listener.FAdsEvent(message, detail, null);
                                FAdsUtils.writeLogs("request interstitial timings:\n" + message, detail);
                            }
                        }

                        if (message.contains("waterfall") && fAdsParams.interstitialLongWaterfall > 0 && timeout > fAdsParams.interstitialLongWaterfall) {
                            if (listener != null) {
                                listener.FAdsEvent(message, detail, null);
                                FAdsUtils.writeLogs("waterfall interstitial timings:\n" + message, detail);
                            }
                        }
                        break;
                    case REWARDED_VIDEO:
                        if (message.contains("request") && fAdsParams.rewardedLongRequest > 0 && timeout > fAdsParams.rewardedLongRequest) {
                            if (listener != null) {
                                listener.FAdsEvent(message, detail, null);
                                FAdsUtils.writeLogs("request rewarded timings:\n" + message, detail);
                            }
                        }

                        if (message.contains("waterfall") && fAdsParams.rewardedLongWaterfall > 0 && timeout > fAdsParams.rewardedLongWaterfall) {
                            if (listener != null) {
                                listener.FAdsEvent(message, detail, null);
                                FAdsUtils.writeLogs("waterfall rewarded timings:\n" + message, detail);
                            }
                        }
                        break;
                }
            }

            @Override
            public void writeLog(AdFormat format, String message) {
                FAdsUtils.writeLogs("waterfalls " + format.toString() + ": " + message);
            }
        };

        FAdsWaterfall.setEventListener(eventSender);

        // An unknown GDPR status (null) is treated as applicable, so only an explicit false stores
        // "0" under IABConsent_SubjectToGDPR.
        int gdpr = 0;
        if (isGDPRApplicable() == null || isGDPRApplicable()) {
            gdpr = 1;
        }

        registerLifecycleListener(activity);
        registerImpressionListener();

        // When persistent storage reports a failed init while this instance has never finished
        // third-party init, the previous run is reported to the listener as app_user_crash.
        boolean init = FAdsUtils.initPersistanceStorage(activity);
        if (!init && !wasInit && listener != null) {
            FAdsUtils.writeLogs("App wasn't closed correctly...");
            listener.FAdsEvent("app_user_crash", null, null);
        }

        FAdsUtils.storeCommonString(activity, "IABConsent_SubjectToGDPR", gdpr == 0 ? "0" : "1");

        // Ads and third-party SDKs start only when consent is no longer needed. Otherwise the flow
        // resumes later through grantConsent or consentChanged.
        if (isCanInit()) {
            initAllInternalThings(activity);
        } else {
            FAdsUtils.writeLogs("waiting for granting consent...");
            FAdsLogger.storeLog(FAdsState.WAITING_CONSENT, "waiting");
        }
    }

    /**
     * Registered once per instance. The early return stops duplicate impression events on repeated
     * init, and onDestroy removes the listener and clears the field.
     */
    private void registerImpressionListener() {
        if (mImpressionListener != null)
            return;
        mImpressionListener = new ImpressionListener() {

            @Override
            public void onImpression(String adUnitId, ImpressionData impressionData) {
                // Revenue always has six decimals and a dot, whatever the device's locale. For
                // example, 0.00123 becomes "0.001230" and 2 becomes "2.000000".
                DecimalFormat decimalFormat = FAdsUtils.revenueFormat();
                if (impressionData == null) {
                    FAdsUtils.writeLogs("imp list2: impression data not available for adUnitId= " + adUnitId);
                } else {
                    String impJSON = "";
                    try {
                        // Pretty-prints the impression JSON with a two-space indent. If that
                        // throws, the compact form is used, so a formatting failure still produces
                        // a log and callback.
                        impJSON = impressionData.getJsonRepresentation().toString(2);
                    } catch (Exception e) {
                        impJSON = impressionData.getJsonRepresentation().toString();
                    }
                    FAdsUtils.writeLogs("imp list2: impression data adUnitId= " + adUnitId + ":\n" + impJSON);
                    if (listener != null) {
                        listener.onImpressionCallbackReceived(impJSON);

                        HashMap<String, String> params = new HashMap<>();

                        params.put("adgroup_name", impressionData.getAdGroupName());
                        params.put("publisher_revenue", decimalFormat.format(impressionData.getPublisherRevenue()));

                        // The event name comes from the format string, lowercased with whitespace
                        // removed. For example, "Rewarded Video" becomes
                        // ad_imp_rewardedvideo_impression.
                        String adType = impressionData.getAdUnitFormat().toLowerCase().replaceAll("\\s", "");
                        String eventName = "ad_imp_" + adType + "_impression";

                        listener.FAdsEvent(eventName, params, null);
                    }

                }
            }
        };

        ImpressionsEmitter.addListener(mImpressionListener);
    }

    /**
     * Ad formats may be created only when isNeedShowConsent says no consent dialog is required.
     */
    private boolean isCanInit() {
        return !isNeedShowConsent();
    }

    /**
     * Second stage of startup: header bidding, Amazon, Ogury, Inneractive, per-network GDPR and
     * CCPA values, and then the enabled ad formats. If MoPub is not yet initialized, it restarts
     * the whole chain through initialize, and that chain arrives back here via onInitComplete.
     */
    private void initAllInternalThings(final Activity activity) {
        if (!active) {
            FAdsUtils.writeLogs("FAds disabled");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_THIRDPARTY, "fads_disabled");
            return;
        }

        if (!MoPub.isSdkInitialized()) {
            initialize(activity);
            return;
        }

        if (activity == null) {
            FAdsUtils.writeLogs("FAds inititlaization error: activity is null");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_THIRDPARTY, "activity_null");
            return;
        }

        // Merges in a CCPA flag stored on disk by setCCPAAply, which may have been skipped earlier
        // because no activity was available then.
        fAdsParams.ccpaApply = (fAdsParams.ccpaApply || FAdsUtils.readBool(activity, "ccpa_apply"));

        HeaderBiddingApi.init(activity, fAdsParams.bannerBidders, fAdsParams.interstitialBidders, fAdsParams.rewardedBidders);
        HeaderBiddingEvents.setFAdsListenerWeakReference(listener);
        AmazonNetwork.initializeAmazon(activity, fAdsParams, consentGranted);

        if (!fAdsParams.oguryAppId.isEmpty()) {
            try {
                OguryConfiguration configuration = new OguryConfiguration.Builder(activity, fAdsParams.oguryAppId).build();
                Ogury.start(configuration);
                // Ogury's CCPA answer is only logged here and does not change any parameter.
                boolean ccpaApplies = OguryChoiceManager.ccpaApplies();
                String info = "ogury consent";
                if (ccpaApplies) {
                    info += " granted ";
                } else {
                    info += " didnt grant ";
                }
                FAdsUtils.writeLogs(info);
            } catch (NoClassDefFoundError findError) {
                FAdsUtils.writeLogs("FAds inititlaization NoClassDefFoundError Ogury: " + findError.getLocalizedMessage());
            } catch (Throwable t) {
                FAdsUtils.writeLogs("FAds inititlaization Ogury error: " + t.getLocalizedMessage());
            }
        }


        try {
            if (!fAdsParams.inneractiveAppId.isEmpty()) {
                InneractiveAdManager.initialize(activity, fAdsParams.inneractiveAppId);
            }
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("FAds InneractiveAdManager NoClassDefFoundError : " + findError.getLocalizedMessage());
        } catch (Exception e) {
            FAdsUtils.writeLogs("FAds InneractiveAdManager Error : " + e.getLocalizedMessage());
        }


        try {
            // Only an explicit false from MoPub counts as "GDPR not applicable". A null status
            // takes the else branch and is handled like GDPR applies.
            boolean gdprIsNotApplicable = isGDPRApplicable() != null && !isGDPRApplicable();
            if (gdprIsNotApplicable) {
                try {
                    InMobiNetwork.updateGDPR(mPersonalInfoManager.canCollectPersonalInformation(), false);
                } catch (NoClassDefFoundError findError) {
                    FAdsUtils.writeLogs("InMobi setUserConsent error: " + findError.getLocalizedMessage());
                } catch (Throwable t) {
                    FAdsUtils.writeLogs("InMobi setUserConsent error: " + t.getLocalizedMessage());
                }
            } else {
                // IAB US Privacy string. With neither CCPA flag set it is "1---". With ccpaApply
                // only it becomes "1YNN", and with ccpaOptOut it becomes "1YYN". The result is
                // stored under IABUSPrivacy_String and also sent to Verizon.
                String us_privacy = "1---";
                if (fAdsParams.ccpaApply || fAdsParams.ccpaOptOut) {
                    us_privacy = "1Y" + (fAdsParams.ccpaOptOut ? "Y" : "N") + "N";
                }

                AdColonyNetwork.updateGDPR(mPersonalInfoManager);
                FAdsUtils.storeCommonString(activity, "IABUSPrivacy_String", us_privacy);

                try {
                    InneractiveAdManager.setGdprConsentString("1");
                } catch (NoClassDefFoundError findError) {
                    FAdsUtils.writeLogs("InneractiveAdManager init NoClassDefFoundError error: " + findError.getLocalizedMessage());
                } catch (Throwable t) {
                    FAdsUtils.writeLogs("InneractiveAdManager init error: " + t.getLocalizedMessage());
                }

                AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.MOPUB_CMP);

                try {
                    InMobiNetwork.updateGDPR(mPersonalInfoManager.canCollectPersonalInformation(), true);
                } catch (NoClassDefFoundError findError) {
                    FAdsUtils.writeLogs("InMobi setUserConsent error: " + findError.getLocalizedMessage());
                } catch (Throwable t) {
                    FAdsUtils.writeLogs("InMobi setUserConsent error: " + t.getLocalizedMessage());
                }

                try {
                    MetaData gdprMetaData = new MetaData(activity);
                    gdprMetaData.set("gdpr.consent", mPersonalInfoManager.canCollectPersonalInformation());
                    gdprMetaData.commit();
                } catch (NoClassDefFoundError findError) {
                    FAdsUtils.writeLogs("Unity init NoClassDefFoundError error: " + findError.getLocalizedMessage());
                } catch (Throwable t) {
                    FAdsUtils.writeLogs("Unity init error: " + t.getLocalizedMessage());
                }

                PangleNetwork.updateGDPR(mPersonalInfoManager.canCollectPersonalInformation());

                try {
                    Map<String, String> ccpaData = new HashMap<>();
                    ccpaData.put("us_privacy", us_privacy);

                    Map<String, Object> usprivacy = new HashMap<>();
                    usprivacy.put("ccpa", ccpaData);

                    VASAds.setPrivacyData(usprivacy);
                } catch (NoClassDefFoundError findError) {
                    FAdsUtils.writeLogs("Verizon init NoClassDefFoundError error: " + findError.getLocalizedMessage());
                } catch (Throwable t) {
                    FAdsUtils.writeLogs("Verizon init error: " + t.getLocalizedMessage());
                }


                try {
                    if (mPersonalInfoManager != null)
                        MobileAds.setUserConsent(mPersonalInfoManager.canCollectPersonalInformation());
                } catch (NoClassDefFoundError findError) {
                    FAdsUtils.writeLogs("Yandex init NoClassDefFoundError error: " + findError.getLocalizedMessage());
                } catch (Throwable t) {
                    FAdsUtils.writeLogs("Yandex init error: " + t.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs("Global block internal init error: " + e.getLocalizedMessage());
        }

        FAdsLogger.storeLog(FAdsState.INITIALIZATION_THIRDPARTY, "1");

        // Marks third-party initialization as completed for this instance. onInitComplete reads
        // the flag to decide whether to report app_user_crash.
        wasInit = true;

        // An opt-out pushes declined consent to every network. consentChanged also re-runs banner,
        // interstitial and rewarded setup, so the format setup below can run twice.
        if (fAdsParams.ccpaOptOut) {
            consentChanged(activity, false);
        }

        if (activity != null) {
            lazyInitializationBanner(activity);

            if (bannerEnabled && banner != null) {
                banner.setFadsParamsUpdated(fAdsParams);
            }

            showBannerIfNeed(activity, placement, tag);

            if (interstitialEnabled) {
                initInterstitial(activity);
            }
            if (rewardedEnabled) {
                initRewarded(activity);
                // A load starts only if the rewarded object is neither loading nor loaded, which
                // avoids a duplicate request on re-entry.
                if (rewardedVideo != null && !rewardedVideo.isRewardedStartLoad() && !rewardedVideo.isRewardedLoaded()) {
                    FAdsUtils.writeLogs("rewarded load called from initAllInternalThings");
                    rewardedNeed();
                }
            }
        }
    }

    /**
     * Finds an activity through the ad objects, in the order banner, interstitial, rewarded.
     * Before any ad object exists it returns null, so callers that need an activity quietly do
     * nothing.
     */
    private Activity getCurrentActivity() {
        Activity activity = null;
        if (banner != null && banner.getCurrentActivity() != null)
            activity = banner.getCurrentActivity();
        else if (mInterstitial != null && mInterstitial.getCurrentActivity() != null)
            activity = mInterstitial.getCurrentActivity();
        else if (rewardedVideo != null && rewardedVideo.getCurrentActivity() != null)
            activity = rewardedVideo.getCurrentActivity();
        return activity;
    }

    // tracks the app's activities to forward lifecycle events and destroy the module when the last one is gone
    private void registerLifecycleListener(final Activity current) {
        if (current == null)
            return;

        if (lifecycleCallback != null)
            return;

        lifecycleCallback = new Application.ActivityLifecycleCallbacks() {
            // Starts at 1 to count the activity that registered the callback. Each create adds one
            // and each destroy removes one. For example, if registered from A and B opens and
            // closes, the count goes 1, 2, 1, and when A is destroyed it reaches 0 and the module
            // is destroyed.
            private int countOfActivity = 1;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                countOfActivity++;
                FAdsUtils.writeLogs("activity created: " + activity.getClass().getName());

                // Lifecycle events are acted on only for the activity the ad objects currently
                // use. Other activities only change the count and write logs.
                if (activity.equals(getCurrentActivity())) {
                    FAdsNetworkManager.registerNetworkManager(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                FAdsUtils.writeLogs("activity started: " + activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                FAdsUtils.writeLogs("activity resumed: " + activity.getClass().getName());
                if (activity.equals(getCurrentActivity())) {
                    onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                FAdsUtils.writeLogs("activity paused: " + activity.getClass().getName());
                if (activity.equals(getCurrentActivity())) {
                    onPause();
                }
            }

            @Override
            public void onActivityPreStopped(Activity activity) {
                FAdsUtils.writeLogs("activity pre stopped: " + activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                FAdsUtils.writeLogs("activity stopped: " + activity.getClass().getName());
                if (activity.equals(getCurrentActivity())) {
                    onStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                countOfActivity--;
                FAdsUtils.writeLogs("activity destroyed: " + activity.getClass().getName());
                FAdsUtils.writeLogs("activity count: " + countOfActivity);
                if (countOfActivity <= 0) {
                    FAdsNetworkManager.unregisterNetworkManager(activity);
                    onDestroy(activity);
                }
            }
        };
        current.getApplication().registerActivityLifecycleCallbacks(lifecycleCallback);
    }

    //read params from memories
    protected void initializeConfig(final Activity activity, String config, String configName) {
        boolean needCreate = false;
        if (config == null || config.isEmpty()) {
            needCreate = true;
        }
        if (needCreate)
            config = FAdsUtils.readFromFile(activity);

        if (tablet == null) {
            setTablet(FAdsObject.isTabletScreen(activity));
        }

        FAdsUtils.clearConsentValues(activity);
        FAdsUtils.getDensity(activity);
        FAdsUtils.initParams(activity, fAdsParams, config, configName);
        // Runs after initParams, so the tablet-based size replaces whatever banner size the config
        // set.
        initBannerMaxSize(activity);
        if (fAdsParams == null) {
            FAdsUtils.writeLogsForce("Default config file not found");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_CONFIG, "defconf_not_found");
            return;
        }

        if (!fAdsParams.isInit()) {
            FAdsUtils.writeLogsForce("Default config file corrupted");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_CONFIG, "defconf_corrupted");
            return;
        }
        // Only a config that was passed in is written back. A config just read from the cache is
        // not rewritten, and the log records "cache" or "remote" to match.
        if (!needCreate)
            FAdsUtils.writeToFile(activity, config, configName);

        FAdsLogger.storeLog(FAdsState.INITIALIZATION_CONFIG, needCreate ? "cache" : "remote");

        FAdsUtils.runOnUiThread(getHandler(), new Runnable() {
            @Override
            public void run() {
                initialize(activity);
            }
        });
    }

    /**
     * Fixes the banner slot from the device class: 728x90 on tablets and 320x50 otherwise. Nothing
     * changes while the tablet flag is unknown.
     */
    private void initBannerMaxSize(Activity activity) {
        if (tablet == null)
            return;
        if (tablet) {
            fAdsParams.fAdsBannerSize = new FAdsBannerSize(activity, 728, 90);
        } else {
            fAdsParams.fAdsBannerSize = new FAdsBannerSize(activity, 320, 50);
        }
    }

    //banner
    private void initBanner(Activity activity) {
        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("banner can't be init. module didn't init");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_BANNER, "fads_not_init");
            return;
        }

        if (fAdsParams.adUnitBanner.isEmpty()) {
            FAdsUtils.writeLogs("banner can't be init. adUnit is empty");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_BANNER, "no_adunit");
            return;
        }

        if (!isCanInit()) {
            FAdsUtils.writeLogs("banner can't be init. consent isn't granted");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_BANNER, "no_consent");
            return;
        }

        FAdsUtils.writeLogs("banner init called");

        // An existing layout is detached first and then re-added, so it ends up on the given
        // activity and not on a previous one.
        if (frameLayout == null) {
            FAdsUtils.writeLogs("create layout");
            frameLayout = new FrameLayout(activity);
        } else
            removeFrameLayout();

        addFrameLayout(activity);

        if (banner == null) {
            FAdsUtils.writeLogs("create banner");
            frameLayout.removeAllViews();
            banner = new PreCachedBanner(activity, frameLayout, fAdsParams, listener);
            banner.setActive(bannerEnabled);
            banner.loadCurrentBannerAfterPause(banner.getCurrentBanner());
        } else {
            banner.setActive(bannerEnabled);
            banner.loadCurrentBannerAfterPause(banner.getCurrentBanner());
        }
        FAdsLogger.storeLog(FAdsState.INITIALIZATION_BANNER, "1");
    }

    /**
     * The show request is recorded before any check. If MoPub, the enable flag or the ad unit is
     * not ready yet, showBannerIfNeed can repeat the request after init, consent or resume.
     */
    protected void bannerShow(Activity activity, String placement, String analyticsTag) {
        this.isNeedShowBanner = true;
        this.placement = placement;
        this.tag = analyticsTag;

        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("banner can't be added. module didn't init");
            FAdsLogger.storeLog(FAdsState.SHOW_BANNER, "fads_not_init");
            return;
        }

        if (!bannerEnabled) {
            FAdsUtils.writeLogs("banner can't be added. module disabled");
            FAdsLogger.storeLog(FAdsState.SHOW_BANNER, "fads_disabled");
            return;
        }

        if (fAdsParams.adUnitBanner.isEmpty()) {
            FAdsUtils.writeLogs("banner can't be added. adUnit is empty");
            FAdsLogger.storeLog(FAdsState.SHOW_BANNER, "no_adunit");
            return;
        }

        FAdsUtils.writeLogs("banner show called");

        if (listener == null) {
            FAdsLogger.storeLog(FAdsState.SHOW_BANNER, "acitity_null");
            return;
        }
        // Set before showing: an already loaded banner sends its impression as it is shown.
        if (banner != null) {
            banner.setPlacement(placement);
            banner.setAnalyticsTag(analyticsTag);
        }
        bannerShowInternal(activity);

        // The position callback needs both a banner and a size, and either can still be missing if
        // initBanner bailed out.
        if (banner == null || fAdsParams.fAdsBannerSize == null)
            return;

        banner.setPlacement(placement);
        banner.setAnalyticsTag(analyticsTag);

        // The reported width is the loaded ad's own width when it is positive, otherwise the
        // configured slot width. The height always comes from the slot. For example, a phone slot
        // of 320x50 with an ad width of 300 reports 300 by 50.
        int width = fAdsParams.fAdsBannerSize.getBannerWidthDp();
        int height = fAdsParams.fAdsBannerSize.getBannerHeightDp();

        if (banner.getCurrentBanner().getAdWidth() > 0) {
            width = banner.getCurrentBanner().getAdWidth();
        }

        listener.FAdsBannerPosition(banner.getCurrentBanner(), width, height);

        FAdsLogger.storeLog(FAdsState.SHOW_BANNER, "1");
    }

    /**
     * Clears the show request even when MoPub is not ready, so a later showBannerIfNeed does not
     * bring the banner back.
     */
    protected void bannerHide() {
        isNeedShowBanner = false;
        if (!MoPub.isSdkInitialized())
            return;

        FAdsUtils.writeLogs("banner hide called");

        bannerHideInternal();
    }

    /**
     * Creates the banner if needed and makes sure the overlay is attached to this activity. When
     * the banner last lived in another activity, the overlay is moved over before the activity is
     * switched.
     */
    private void bannerShowInternal(Activity activity) {
        if (banner == null || frameLayout == null)
            initBanner(activity);

        if (frameLayout != null) {
            if (frameLayout.getParent() == null)
                addFrameLayout(activity);
        }

        if (banner != null) {
            if (banner.getCurrentActivity() != null && !banner.getCurrentActivity().equals(activity)) {
                removeFrameLayout();
                addFrameLayout(activity);
            }
            banner.setCurrentActivity(activity);

            tryToShowBannerAfterPause(banner);
        }
    }

    /**
     * Unhides and resumes the banner unless it is paused. Visibility is forced only when the
     * banner reports it is not needed on screen.
     */
    private void tryToShowBannerAfterPause(PreCachedBanner banner) {
        boolean isPossibleShowBanner = banner != null && !banner.isBannerInPause();
        FAdsUtils.writeLogs("tryToShowBannerAfterPause, isBannerPause: " + banner.isBannerInPause());
        if (isPossibleShowBanner) {
            FAdsUtils.writeLogs("tryToShowBannerAfterPause isPossibleShowBanner: " + isPossibleShowBanner);
            boolean isNeedOnScreen = banner.isNeedOnScreen();
            if (!isNeedOnScreen) {
                FAdsUtils.writeLogs("tryToShowBannerAfterPause isNeedOnScreen: " + isNeedOnScreen);
                banner.setVisibility(View.VISIBLE);
            }
            banner.onResume();
        } else {
            FAdsUtils.writeLogs("try to bannerShowInternal after pause ");
        }
    }

    /**
     * Only hides the view; the banner object and its layout stay alive for a later show.
     */
    private void bannerHideInternal() {
        if (banner != null) {
            banner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the banner while a full-screen ad starts. After 3 seconds it is made visible again
     * only if the banner is still enabled and no longer in pause mode; otherwise a log line is
     * written.
     */
    private void updateBannerPauseMode() {
        if (bannerEnabled) {
            if (banner != null) {
                banner.setCustomPause(true);
                banner.setVisibilityInternal(View.INVISIBLE);
            }
            // bring the banner back after a delay if it is no longer paused
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bannerEnabled && banner != null && banner.isNotInPauseMode()) {
                        banner.setVisibilityInternal(View.VISIBLE);
                        banner.setCustomPause(false);
                    } else
                        FAdsUtils.writeLogs("banner can't set custom pause mode ");
                }
            }, 3000);
        }
    }

    //delays
    protected void setPrecacheDelays(float loadDelaySec, float showDelaySec) {

        // If the show time is 5 s or less, the load delay is forced to 15 s. Otherwise a load
        // delay of 0.1 s or less becomes 5 s. For example, show 3 gives 15000/3000 ms, show 30
        // with load 0 gives 5000/30000 ms, and show 30 with load 10 gives 10000/30000 ms.
        float internalLoadDelaySec = loadDelaySec;

        if (showDelaySec <= 5) {
            internalLoadDelaySec = 15 ; //15 sec
        } else {
            if (loadDelaySec <= 0.1f) {
                internalLoadDelaySec = 5 ; // 5 sec
            }
        }

        fAdsParams.bannerDelayLoad = (long) (internalLoadDelaySec * 1000);
        fAdsParams.bannerShowTime = (long) (showDelaySec * 1000);

        if (banner != null) {
            banner.setPrecacheDelays(fAdsParams.bannerDelayLoad, fAdsParams.bannerShowTime);
        }
    }

    /**
     * Enabling builds the format only on a false-to-true change, and a repeated enable does
     * nothing. Disabling always tears down. The same pattern holds for interstitial and rewarded,
     * and enabling rewarded also starts a load.
     */
    protected void fadsEnableBanner(Activity activity, boolean enable) {
        if (!bannerEnabled && enable) {
            bannerEnabled = enable;
            initBanner(activity);
        } else if (!enable) {
            bannerEnabled = enable;
            unsubscribeBanner();
        }
    }

    protected void fadsEnableInterstitial(Activity activity, boolean enable) {
        if (!interstitialEnabled && enable) {
            interstitialEnabled = enable;
            initInterstitial(activity);
        } else if (!enable) {
            interstitialEnabled = enable;
            unsubscribeInterstitial();
        }
    }

    protected void fadsEnableRewarded(Activity activity, boolean enable) {
        if (!rewardedEnabled && enable) {
            rewardedEnabled = enable;
            initRewarded(activity);
            rewardedNeed();
        } else if (!enable) {
            rewardedEnabled = enable;
            unsubscribeRewarded();
        }
    }


    //intersts
    protected void setInterstitialDelays(float interstitialDelaySec, float rewardedDelaySec) {
        // Converts seconds to the milliseconds used by isInterstitialReady. For example, 1.5 s
        // becomes 1500 ms.
        fAdsParams.delayInterstitial = (long) (interstitialDelaySec * 1000);
        fAdsParams.delayRewarded = (long) (rewardedDelaySec * 1000);
    }

    /**
     * The consent check comes first. An existing interstitial for the same ad unit is only
     * reactivated, one with a different unit gets the new params, and a new one is created only
     * when MoPub and the ad unit are ready.
     */
    private void initInterstitial(Activity activity) {
        if (!isCanInit()) {
            FAdsUtils.writeLogs("interstitial can't be init. consent isn't granted");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_INTERSTITIAL, "no_consent");
            return;
        }

        if (mInterstitial != null && mInterstitial.getAdUnit().equals(fAdsParams.adUnitInterstitial)) {
            FAdsUtils.writeLogs("interstitial already initialized");
            mInterstitial.setActive(active);
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_INTERSTITIAL, "int_already_init");
            return;
        }

        if (mInterstitial != null) {
            mInterstitial.setFadsParamsUpdated(fAdsParams);
        } else {
            if (!MoPub.isSdkInitialized()) {
                FAdsUtils.writeLogs("interstitial can't be init. module didn't init");
                FAdsLogger.storeLog(FAdsState.INITIALIZATION_INTERSTITIAL, "fads_not_init");
                return;
            }

            if (fAdsParams.adUnitInterstitial.isEmpty()) {
                FAdsUtils.writeLogs("interstitial can't be init. adUnit is empty");
                FAdsLogger.storeLog(FAdsState.INITIALIZATION_INTERSTITIAL, "no_adunit");
                return;
            }

            FAdsUtils.writeLogs("interstitial init called");
            mInterstitial = new Interstitial(activity, fAdsParams, listener);
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_INTERSTITIAL, "1");
        }
    }

    /**
     * Returns a READY_STATE code after checks in a fixed order: MoPub, object, enable flag, ad
     * unit, load, interstitial spacing, then rewarded spacing. The first failing check decides the
     * code.
     */
    protected int isInterstitialReady() {
        long currentTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();

        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("interstitial can't be shown. module didn't init");
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "fads_not_init");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (mInterstitial == null) {
            FAdsUtils.writeLogs("interstitial can't be shown. interstitial didn't initialize");
            if (frameLayout != null && frameLayout.getContext() != null) {
                params.put("connection", FAdsConnectivity.getConnectionName(frameLayout.getContext(), false));
            }
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "int_not_init");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (!interstitialEnabled) {
            FAdsUtils.writeLogs("interstitial can't be shown. module disabled");
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "fads_disabled");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (fAdsParams.adUnitInterstitial.isEmpty()) {
            FAdsUtils.writeLogs("interstitial can't be show. adUnit is empty");
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "no_adunit");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (!mInterstitial.isLoad()) {
            if (frameLayout != null && frameLayout.getContext() != null) {
                params.put("connection", FAdsConnectivity.getConnectionName(frameLayout.getContext(), false));
            }
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "needed");
            return FadsCommonKeys.READY_STATE_NOT_CACHED;
        }

        if (mInterstitial != null) {
            // Enforces a gap after the previous interstitial. For example, with delayInterstitial
            // 1000 ms and the last one 400 ms ago, it returns SKIP_BY_DELAY and logs time "0".
            if (currentTime - mInterstitial.getTimeStampInterstitial() < fAdsParams.delayInterstitial) {
                params.put("time", "" + (currentTime - mInterstitial.getTimeStampInterstitial()) / 1000);
                FAdsUtils.writeLogs("interstitial skip by inter delay", params);
                FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "int_skip_int");
                return FadsCommonKeys.READY_STATE_SKIP_BY_DELAY;
            }
        }

        // An interstitial is also blocked while a rewarded ad is open, and for delayRewarded ms
        // after it closes. For example, a rewarded ad closed 500 ms ago with a 1000 ms delay is
        // skipped.
        if (rewardedVideo != null) {
            if (!rewardedVideo.isRewardedClosed()) {
                params.put("time", "" + (currentTime - rewardedVideo.getTimeStampRewarded()) / 1000);
                FAdsUtils.writeLogs("interstitial skip by rewarded delay", params);
                FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "int_skip_rwrd");
                return FadsCommonKeys.READY_STATE_SKIP_BY_REWARDED_DELAY;
            } else if (currentTime - rewardedVideo.getTimeStampRewarded() < fAdsParams.delayRewarded) {
                params.put("time", "" + (currentTime - rewardedVideo.getTimeStampRewarded()) / 1000);
                FAdsUtils.writeLogs("interstitial skip by rewarded delay", params);
                FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "int_skip_rwrd");
                return FadsCommonKeys.READY_STATE_SKIP_BY_REWARDED_DELAY;
            }
        }
        if (mInterstitial.isLoad()) {
            FAdsUtils.writeLogs("interstitial show called");
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "1");
            return FadsCommonKeys.READY_STATE_LOADED;
        }
        return FadsCommonKeys.READY_STATE_NOT_CACHED;
    }

    /**
     * Shows only a loaded interstitial while the app is in the foreground, and never while another
     * interstitial or rewarded show is pending. The show-called flag is set first, so repeated
     * taps cannot start a second show.
     */
    protected void interstitialShow(String placement, String analyticsTag) {
        if (mInterstitial == null || !mInterstitial.isLoad() || !SystemDeviceManager.isAppInForegroundMode()) {
            FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "0");
            return;
        }

        if (mInterstitial.isShowCalled() || isRewardedShowCalled()) {
            FAdsUtils.writeLogs("error: interstitial or rewarded show already called ");
            return;
        }
        mInterstitial.isShowCalled(true);
        updateBannerPauseMode();
        mInterstitial.setPlacement(placement);
        mInterstitial.setAnalyticsTag(analyticsTag);
        // If the show fails, the interstitial is rebuilt and the banner is resumed.
        mInterstitial.setUpCallbackFailToShow(new FunctionCallback() {
            @Override
            public void invoke() {
                restartInterstitial();
                // No activity pause came, so no resume brings back the banner the show hid.
                if (banner != null) banner.onResume();
            }
        });
        mInterstitial.show();
        FAdsLogger.storeLog(FAdsState.SHOW_INTERSTITIAL, "1");
    }

    /**
     * The activity is read before unsubscribing, because getCurrentActivity may depend on the
     * interstitial that is about to be destroyed.
     */
    private void restartInterstitial() {
        try {
            Activity activity = getCurrentActivity();
            unsubscribeInterstitial();
            if (activity != null) {
                FAdsUtils.writeLogs("interstitial restartInterstitial");
                initInterstitial(activity);
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs("interstitial restartInterstitial error: " + e.getLocalizedMessage());
        }
    }

    //rewarded
    private void initRewarded(Activity activity) {
        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("rewarded can't be init. module didn't init");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_REWARDED, "fads_not_init");
            return;
        }

        if (fAdsParams.adUnitRewarded.isEmpty()) {
            FAdsUtils.writeLogs("rewarded can't be init. adUnit is empty");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_REWARDED, "no_adunit");
            return;
        }

        if (!isCanInit()) {
            FAdsUtils.writeLogs("rewarded can't be init. consent isn't granted");
            FAdsLogger.storeLog(FAdsState.INITIALIZATION_REWARDED, "no_consent");
            return;
        }

        if (rewardedVideo != null) {
            rewardedVideo.setFadsParamsUpdated(fAdsParams);
        } else {
            FAdsUtils.writeLogs("rewarded init called");
            rewardedVideo = new RewardedVideo(activity, fAdsParams, listener);
        }

        if (SystemDeviceManager.isAppInForegroundMode()) {
            rewardedVideo.setActive(active);
        }

        FAdsLogger.storeLog(FAdsState.INITIALIZATION_REWARDED, "1");
    }

    /**
     * Requests a rewarded load only while the format is enabled and its object exists. Otherwise
     * it is a no-op.
     */
    private void rewardedNeed() {
        if (rewardedEnabled && rewardedVideo != null) {
            FAdsUtils.writeLogs("rewarded load called");
            rewardedVideo.loadRewarded();
        }
    }

    /**
     * Returns NOT_ENABLED for a missing object, a disabled format or an empty ad unit. It returns
     * NOT_CACHED before MoPub init or before the ad loads, and LOADED once it has loaded.
     */
    protected int isRewardedReady() {
        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("rewarded can't be shown. module didn't init");
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "fads_not_init");
            return FadsCommonKeys.READY_STATE_NOT_CACHED;
        }

        if (rewardedVideo == null) {
            HashMap<String, String> params = new HashMap<>();
            if (frameLayout != null && frameLayout.getContext() != null) {
                params.put("connection", FAdsConnectivity.getConnectionName(frameLayout.getContext(), false));
            }

            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "need");
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "rwrd_not_init");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (!rewardedEnabled) {
            FAdsUtils.writeLogs("rewarded can't be shown. module disabled");
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "fads_disabled");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (fAdsParams.adUnitRewarded.isEmpty()) {
            FAdsUtils.writeLogs("rewarded can't be shown. adUnit is empty");
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "no_adunit");
            return FadsCommonKeys.READY_STATE_NOT_ENABLED;
        }

        if (!rewardedVideo.isRewardedLoaded()) {
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "1");
            return FadsCommonKeys.READY_STATE_NOT_CACHED;
        }

        if (rewardedVideo.isRewardedLoaded()) {
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "1");
            return FadsCommonKeys.READY_STATE_LOADED;
        }
        return FadsCommonKeys.READY_STATE_NOT_ENABLED;
    }

    /**
     * Mirrors interstitialShow: the ad must be loaded, and no other full-screen show may be
     * pending. The banner is paused briefly, and a failed show rebuilds the rewarded object,
     * reloads it and resumes the banner.
     */
    protected void rewardedShow(String placement, String analyticsTag) {
        if (rewardedVideo == null || !rewardedVideo.isRewardedLoaded()) {
            FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "0");
            return;
        }

        if (rewardedVideo.isShowCalled() || isInterstitialShowCalled()) {
            FAdsUtils.writeLogs("error: rewarded or interstitial show already called ");
            return;
        }
        rewardedVideo.isShowCalled(true);
        updateBannerPauseMode();
        rewardedVideo.setUpCallbackFailToShow(new FunctionCallback() {
            @Override
            public void invoke() {
                restartRewarded();
                if (banner != null) banner.onResume();
            }
        });
        rewardedVideo.showRewarded(placement, analyticsTag);
        FAdsLogger.storeLog(FAdsState.SHOW_REWARDED, "1");
    }

    private void restartRewarded() {
        try {
            Activity activity = getCurrentActivity();
            unsubscribeRewarded();
            if (activity != null) {
                FAdsUtils.writeLogs("rewarded restartRewarded");
                initRewarded(activity);
                rewardedNeed();
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs("rewarded restartRewarded error: " + e.getLocalizedMessage());
        }
    }


    private boolean isInterstitialShowCalled() {
        if (mInterstitial == null)
            return false;

        return mInterstitial.isShowCalled();
    }

    private boolean isRewardedShowCalled() {
        if (rewardedVideo == null)
            return false;
        return rewardedVideo.isShowCalled();
    }


    //privacy
    protected boolean isNeedShowConsent() {
        if (!MoPub.isSdkInitialized()) {
            FAdsUtils.writeLogs("module didn't init");
            return true;
        }
        boolean isNeed = false;
        if (mPersonalInfoManager != null) {
            boolean shouldShowConsentDialog = mPersonalInfoManager.shouldShowConsentDialog();
            Boolean gdprApplicable = mPersonalInfoManager.gdprApplies();
            ConsentStatus personalInfoConsentStatus = mPersonalInfoManager.getPersonalInfoConsentStatus();
            FAdsUtils.writeLogs("Consent PersonalInfoManager shouldShowConsentDialog: " + shouldShowConsentDialog);
            FAdsUtils.writeLogs("Is gdprApplicable: " + gdprApplicable);
            FAdsUtils.writeLogs("Consent personalInfoConsentStatus : " + personalInfoConsentStatus);
            FAdsUtils.writeLogs("Consent consentGranted : " + consentGranted);


            if (shouldShowConsentDialog || personalInfoConsentStatus == ConsentStatus.EXPLICIT_NO) {
                isNeed = true;
            } else {
                if (personalInfoConsentStatus == ConsentStatus.UNKNOWN) {
                    isNeed = true;
                } else if (personalInfoConsentStatus == ConsentStatus.DNT) {
                    if (!consentGranted) {
                        isNeed = true;
                    }
                }

                if (gdprApplicable != null && !gdprApplicable) {
                    isNeed = false;
                }
            }
        } else {
            isNeed = true;
        }

        return isNeed;
    }

    /**
     * Without a consent manager the answer defaults to true.
     */
    private boolean shouldShowConsentDialog() {
        if (mPersonalInfoManager != null) {
            return mPersonalInfoManager.shouldShowConsentDialog();
        }
        return true;
    }

    /**
     * The user's answer is only logged; it is not passed on to the networks here.
     */
    protected void askOgury(final Activity activity) {
        try {
            OguryChoiceManager.ask(activity, new OguryConsentListener() {
                @Override
                public void onComplete(OguryChoiceManager.Answer answer) {
                    //here you can handle your consent status
                    FAdsUtils.writeLogs("Ogury: ConsentManager onComplete");
                }

                @Override
                public void onError(OguryError oguryError) {
                    FAdsUtils.writeLogs("Ogury: ConsentManager onError: " + oguryError);
                }
            });
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("Ogury: ConsentManager askOgury onError: " + findError.getLocalizedMessage());
        } catch (Throwable t) {
            FAdsUtils.writeLogs("Ogury: ConsentManager askOgury onError: " + t.getLocalizedMessage());
        }
    }

    /**
     * Grants consent in MoPub (or defers it until MoPub is ready), persists the grant, informs
     * every network and re-creates the formats. It then repeats a pending banner show.
     */
    protected void grantConsent(Activity activity) {
        grantMoPubConsent();
        FAdsUtils.storeBool(activity, FAdsUtils.CONSENT_GRANTED, true);
        consentChanged(activity, true);
        showBannerIfNeed(activity, placement, tag);
    }

    /**
     * Does nothing until an ad object can supply an activity.
     */
    protected void denyConsent() {
        Activity activity = getCurrentActivity();
        if (activity == null)
            return;
        consentChanged(activity, false);
    }

    /**
     * Pushes one consent value to every partner SDK. Each SDK sits in its own try block, so a
     * missing class only skips that network. The banner, interstitial and rewarded formats are
     * then re-initialized.
     */
    private void consentChanged(Activity activity, boolean isEnabled) {
        try {
            if (isEnabled) {
                HyprMX.INSTANCE.setConsentStatus(com.hyprmx.android.sdk.consent.ConsentStatus.CONSENT_GIVEN);
            } else {
                HyprMX.INSTANCE.setConsentStatus(com.hyprmx.android.sdk.consent.ConsentStatus.CONSENT_DECLINED);
            }
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("HyprMX NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Exception e) {
            FAdsUtils.writeLogs("HyprMX onError: " + e.getLocalizedMessage());
        }

        try {
            MyTargetPrivacy.setUserConsent(isEnabled);
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("MyTarget NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Exception e) {
            FAdsUtils.writeLogs("MyTarget onError: " + e.getLocalizedMessage());
        }

        try {
            if (!fAdsParams.inneractiveAppId.isEmpty()) {
                InneractiveAdManager.setGdprConsent(isEnabled);
            }
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("Inneractive NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Exception e) {
            FAdsUtils.writeLogs("Inneractive onError: " + e.getLocalizedMessage());
        }

        try {
            AppLovinPrivacySettings.setHasUserConsent(isEnabled, activity);
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("AppLovin NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Exception e) {
            FAdsUtils.writeLogs("AppLovin onError: " + e.getLocalizedMessage());
        }

        AdColonyNetwork.updateGDPR(mPersonalInfoManager);
        AmazonNetwork.updateConsentStatus(null, isEnabled);

        try {
            Map<String, String> iabConsent = new HashMap<>();
            iabConsent.put("iab", "1");
            Map<String, Object> gdprData = new HashMap<>();
            gdprData.put("consentMap", iabConsent);

            Map<String, String> ccpaData = new HashMap<>();
            // Uses the same US Privacy string rule as initAllInternalThings: "1---", "1YNN" or
            // "1YYN".
            ccpaData.put("us_privacy", fAdsParams.ccpaApply || fAdsParams.ccpaOptOut ? "1Y" + (fAdsParams.ccpaOptOut ? "Y" : "N") + "N" : "1---");

            Map<String, Object> usprivacy = new HashMap<>();
            // Declined consent also tells Verizon to collect nothing.
            if (!isEnabled) {
                usprivacy.put("collectionMode", "DoNotCollect");
            } else {
                try {
                    if (usprivacy.containsKey("collectionMode")) {
                        usprivacy.remove("collectionMode");
                    }
                } catch (Exception ignore) {

                }
            }
            usprivacy.put("gdpr", gdprData);
            usprivacy.put("ccpa", ccpaData);

            VASAds.setPrivacyData(usprivacy);
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("Verizon NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Exception e) {
            FAdsUtils.writeLogs("Verizon onError: " + e.getLocalizedMessage());
        }


        try {
            MetaData gdprMetaData = new MetaData(activity);
            gdprMetaData.set("gdpr.consent", isEnabled);
            gdprMetaData.commit();
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("Unity init NoClassDefFoundError error: " + findError.getLocalizedMessage());
        } catch (Throwable t) {
            FAdsUtils.writeLogs("Unity init error: " + t.getLocalizedMessage());
        }

        PangleNetwork.updateGDPR(isEnabled);

        try {
            MobileAds.setUserConsent(isEnabled);
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("Yandex setUserConsent error: " + findError.getLocalizedMessage());
        } catch (Throwable t) {
            FAdsUtils.writeLogs("Yandex setUserConsent error: " + t.getLocalizedMessage());
        }

        try {
            // The InMobi GDPR flag is true only when MoPub explicitly says GDPR applies; null
            // counts as false here.
            InMobiNetwork.updateGDPR(isEnabled, isGDPRApplicable() != null && isGDPRApplicable());
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("InMobi setUserConsent error: " + findError.getLocalizedMessage());
        } catch (Throwable t) {
            FAdsUtils.writeLogs("InMobi setUserConsent error: " + t.getLocalizedMessage());
        }

        lazyInitializationBanner(activity);

        if (interstitialEnabled)
            initInterstitial(activity);
        if (rewardedEnabled) {
            initRewarded(activity);
            rewardedNeed();
        }
    }

    /**
     * Null means unknown: either MoPub is not ready or it could not determine the status.
     */
    protected Boolean isGDPRApplicable() {
        if (mPersonalInfoManager != null) {
            return mPersonalInfoManager.gdprApplies();
        }
        return null;
    }

    /**
     * Without a consent manager this reports UNKNOWN.
     */
    private String currentConsentStatus() {
        if (mPersonalInfoManager != null) {
            return mPersonalInfoManager.getPersonalInfoConsentStatus().name();
        }
        return ConsentStatus.UNKNOWN.name();
    }

    protected boolean isInit() {
        return MoPub.isSdkInitialized();
    }

    //service methods
    protected boolean isLogEnabled() {
        if (fAdsParams != null) return fAdsParams.log;
        return false;
    }

    /**
     * Also copies the flag into the shared params, so ad objects that read isTablet see the same
     * value.
     */
    protected void setTablet(Boolean tablet) {
        this.tablet = tablet;
        if (fAdsParams != null) {
            fAdsParams.isTablet = tablet;
        }
    }

    /**
     * Created on first use and bound to the main looper. Delayed tasks here therefore run on the
     * UI thread.
     */
    protected Handler getHandler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /**
     * Tears down everything this instance built: the ad objects, overlay layout, persistent
     * storage, lifecycle and impression hooks, and the background task thread. Each step is
     * guarded, so one failure does not stop the rest.
     */
    protected void onDestroy(Activity activity) {
        try {
            if (mInterstitial != null) {
                mInterstitial.setActive(false);
                mInterstitial.destroy();
            }
            mInterstitial = null;
        } catch (Exception ignore) {

        }

        try {
            if (banner != null) {
                banner.destroy();
            }
            banner = null;
        } catch (Exception ignore) {

        }

        removeFrameLayout();
        frameLayout = null;

        try {
            FAdsUtils.cleanPersistanceStorage(activity);
        } catch (Exception ignore) {
        }

        try {
            if (lifecycleCallback != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallback);
                lifecycleCallback = null;
            }
        } catch (Exception ignore) {
        }


        try {
            // The Inneractive SDK is destroyed only when the activity is actually finishing.
            if (activity != null && activity.isFinishing()) {
                InneractiveAdManager.destroy();
            }

        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("InneractiveAdManager: NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Exception e) {
            FAdsUtils.writeLogs("InneractiveAdManager onError: " + e.getLocalizedMessage());
        }

        try {
            if (mImpressionListener != null) {
                ImpressionsEmitter.removeListener(mImpressionListener);
                mImpressionListener = null;
            }
        } catch (Exception ignore) {
        }

        FadsTasksManager.getInstance().stopBackgroundThread();

        FAdsUtils.writeLogs("FAds destroyed");
        destoyed = true;
    }

    //pause state

    protected void onResume(Activity activity) {
        if (rewardedVideo != null)
            rewardedVideo.setActivity(activity);

        if (active) {
            if (banner != null) {
                banner.onResume();
                showBannerIfNeed(activity, placement, tag);
            }

            if (mInterstitial != null) {
                mInterstitial.setActive(true);
            }
            if (rewardedVideo != null) {
                rewardedVideo.setActive(true);
            }
        }
    }

    /**
     * Pauses the banner and cancels any pending fail-to-show timers, so a show interrupted by
     * leaving the activity is not treated as a failure.
     */
    protected void onPause() {

        if (banner != null) {
            banner.onPause();
        }

        if (mInterstitial != null) {
            mInterstitial.cancelTimerFailToShow();
        }

        if (rewardedVideo != null) {
            rewardedVideo.cancelTimerFailToShow();
        }
    }

    /**
     * Deactivates the full-screen formats while the activity is stopped. onResume turns them on
     * again.
     */
    protected void onStop() {
        if (mInterstitial != null) {
            mInterstitial.setActive(false);
        }

        if (rewardedVideo != null) {
            rewardedVideo.setActive(false);
        }
    }

    //contentView
    private void addFrameLayout(Activity activity) {
        try {
            if (frameLayout.getParent() == null) {
                activity.addContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                FAdsUtils.writeLogs("banner addFrameLayout ok: ");
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs("banner addFrameLayout error: " + e.getLocalizedMessage());
        }
    }

    private void removeFrameLayout() {
        try {
            if (frameLayout != null && frameLayout.getParent() != null)
                ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
        } catch (Exception e) {
            FAdsUtils.writeLogs("banner removeFrameLayout error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Null until MoPub is initialized. After that it is the size chosen by initBannerMaxSize.
     */
    protected FAdsBannerSize getBannerMaxSize() {
        if (!isInit() || fAdsParams == null)
            return null;

        return fAdsParams.fAdsBannerSize;
    }

    protected String getLogStackTrace() {
        return FAdsLogger.toJSON();
    }

    /**
     * Hides the banner, clears the pending show request and destroys the banner and its layout.
     * The next enable rebuilds both from scratch.
     */
    private void unsubscribeBanner() {
        bannerHide();

        try {
            removeFrameLayout();
            frameLayout = null;
            if (banner != null) {
                banner.destroy();
            }
            banner = null;

            FAdsUtils.writeLogs("bannerUnsubscribe ");
        } catch (Exception e) {
            FAdsUtils.writeLogs("bannerUnsubscribe " + e.getLocalizedMessage());
        }
    }

    private void unsubscribeInterstitial() {
        try {
            if (mInterstitial != null)
                mInterstitial.destroy();
            mInterstitial = null;
            FAdsUtils.writeLogs("interstitialUnsubscribe ");
        } catch (Exception e) {
            FAdsUtils.writeLogs("interstitialUnsubscribe " + e.getLocalizedMessage());
        }
    }

    private void unsubscribeRewarded() {
        try {
            if (rewardedVideo != null) {
                rewardedVideo.setActive(false);
                rewardedVideo.destroy();
            }
            rewardedVideo = null;
            FAdsUtils.writeLogs("rewardedUnsubscribe ");
        } catch (Exception e) {
            FAdsUtils.writeLogs("rewardedUnsubscribe " + e.getLocalizedMessage());
        }
    }

    //internal init methods
    private void grantMoPubConsent() {
        if (mPersonalInfoManager != null && isInit()) {
            FAdsUtils.writeLogs("Consent granted 1");
            consentGranted = true;
            mPersonalInfoManager.grantConsent();
            FAdsLogger.storeLog(FAdsState.CONSENT_GRANTED, "1");
        } else {
            isNeedInitConsent = true;
            FAdsUtils.writeLogs("Consent granted no_mp");
            FAdsLogger.storeLog(FAdsState.CONSENT_GRANTED, "no_mp");
        }
    }


    private void lazyInitializationBanner(Activity activity) {
        if (bannerEnabled) {//show after complete module init or grant consent
            FAdsUtils.writeLogs("FAds initilization banner, flag bannerEnabled: " + bannerEnabled + " activity: " + activity);
            if (activity != null) {
                initBanner(activity);
            }
        }
    }

    /**
     * Repeats the last banner show request, with its placement and tag, only if bannerHide has not
     * cancelled it.
     */
    private void showBannerIfNeed(Activity activity, String placement, String analyticsTag) {
        if (isNeedShowBanner)
            bannerShow(activity, placement, analyticsTag);
        FAdsUtils.writeLogs("FAds showBannerIfNeed: " + isNeedShowBanner);
    }

    /**
     * Configuration shared by reference across the module. Ad unit ids default to empty strings,
     * which the guards treat as "not configured". The delays are in milliseconds, and a zero
     * long-load threshold disables that report.
     */
    public static class FAdsParams {
        String adUnitBanner = "", adUnitInterstitial = "", adUnitRewarded = "", pubNativeAppId = "", inneractiveAppId = "", verizonSiteId = "", oguryAppId = "";
        /**
         * Defaults in milliseconds: 1 s between interstitials and after a rewarded ad, 5 s banner
         * load delay and 15 s banner show time. setPrecacheDelays and setInterstitialDelays
         * overwrite them.
         */
        long amazonLimitRequest = 20000, delayInterstitial = 1000, delayRewarded = 1000, bannerDelayLoad = 5000, bannerShowTime = 15000;
        boolean bannerShowTimeExt = false;

        @Deprecated
        String amazonAppKey = "", amazonBannerSlotUUID = "", amazonInterstitialSlotUUID = "";
        @Deprecated
        boolean amazonTest = false;
        @Deprecated
        boolean amazonIsStatic = true;

        /**
         * Seconds-scale thresholds compared with the timeout reported by the waterfall event
         * sender. 0 turns the report off.
         */
        float bannerLongWaterfall = 0, interstitialLongWaterfall = 0, rewardedLongWaterfall = 0, bannerLongRequest = 0, interstitialLongRequest = 0, rewardedLongRequest = 0;
        long initTimeOutNetworksInitialization = 0;

        /**
         * Partner networks to start before MoPub. This is passed to the network initializer
         * together with initTimeOutNetworksInitialization.
         */
        HashMap<String, Map<String, String>> initializationNetworks = null;

        FAdsBannerSize fAdsBannerSize;
        /**
         * init is set by config parsing, and initializeConfig stops when it is false. log is only
         * ever turned on through setLog.
         */
        boolean init, isTablet, log;
        boolean ccpaOptOut = false;
        boolean ccpaApply = false;
        long bannerRequestDelay[] = null,
                interstitialRequestDelay[] = null,
                rewardedRequestDelay[] = null;

        public HashMap<String, HashMap<String, String>> getBannerBidders() {
            return bannerBidders;
        }

        public HashMap<String, HashMap<String, String>> getInterstitialBidders() {
            return interstitialBidders;
        }

        public HashMap<String, HashMap<String, String>> getRewardedBidders() {
            return rewardedBidders;
        }

        /**
         * Merges into the existing maps, so an entry with the same key is replaced and other
         * entries are kept.
         */
        public void addBannerBidders(HashMap<String, HashMap<String, String>> bidders) {
            bannerBidders.putAll(bidders);
        }

        public void addInterstitialBidders(HashMap<String, HashMap<String, String>> bidders) {
            interstitialBidders.putAll(bidders);
        }

        public void addRewardedBidders(HashMap<String, HashMap<String, String>> bidders) {
            rewardedBidders.putAll(bidders);
        }

        /**
         * These maps start empty, not null, so the add methods and HeaderBiddingApi.init can use
         * them without a null check.
         */
        HashMap<String, HashMap<String, String>> bannerBidders = new HashMap<>();
        HashMap<String, HashMap<String, String>> interstitialBidders = new HashMap<>();
        HashMap<String, HashMap<String, String>> rewardedBidders = new HashMap<>();

        public boolean isLog() {
            return log;
        }

        boolean isInit() {
            return init;
        }

        void setInit(boolean init) {
            this.init = init;
        }

        public long getAmazonLimitRequest() {
            return amazonLimitRequest;
        }

        public boolean isCcpaApply() {
            return ccpaApply;
        }

        public boolean isCcpaOptOut() {
            return ccpaOptOut;
        }

        public FAdsBannerSize getfAdsBannerSize() {
            return fAdsBannerSize;
        }

        public String getAmazonAppKey() {
            return amazonAppKey;
        }

        public String getAmazonBannerSlotUUID() {
            return amazonBannerSlotUUID;
        }

        public String getAmazonInterstitialSlotUUID() {
            return amazonInterstitialSlotUUID;
        }

        public boolean isAmazonTest() {
            return amazonTest;
        }

        public void setAmazonAppKey(String amazonAppKey) {
            this.amazonAppKey = amazonAppKey;
        }

        public void setAmazonBannerSlotUUID(String amazonBannerSlotUUID) {
            this.amazonBannerSlotUUID = amazonBannerSlotUUID;
        }

        public void setAmazonInterstitialSlotUUID(String amazonInterstitialSlotUUID) {
            this.amazonInterstitialSlotUUID = amazonInterstitialSlotUUID;
        }

        public void setAmazonIsStatic(boolean amazonIsStatic) {
            this.amazonIsStatic = amazonIsStatic;
        }

        public void setAmazonTest(boolean amazonTest) {
            this.amazonTest = amazonTest;
        }

        public void setAmazonLimitRequest(long amazonLimitRequest) {
            this.amazonLimitRequest = amazonLimitRequest;
        }

        @Override
        public String toString() {
            return "\n FAdsParams{" +
                    "adUnitBanner='" + adUnitBanner + '\'' +
                    ", adUnitInterstitial='" + adUnitInterstitial + '\'' +
                    ", adUnitRewarded='" + adUnitRewarded + '\'' +
                    ", pubNativeAppId='" + pubNativeAppId + '\'' +
                    ", inneractiveAppId='" + inneractiveAppId + '\'' +
                    ", verizonSiteId='" + verizonSiteId + '\'' +
                    ", oguryAppId='" + oguryAppId + '\'' +
                    ", amazonDelay=" + amazonLimitRequest +
                    ", delayInterstitial=" + delayInterstitial +
                    ", delayRewarded=" + delayRewarded +
                    ", bannerDelayLoad=" + bannerDelayLoad +
                    ", bannerShowTime=" + bannerShowTime +
                    ", bannerShowTimeExt=" + bannerShowTimeExt +
                    ", amazonAppKey='" + amazonAppKey + '\'' +
                    ", amazonBannerSlotUUID='" + amazonBannerSlotUUID + '\'' +
                    ", amazonInterstitialSlotUUID='" + amazonInterstitialSlotUUID + '\'' +
                    ", amazonTest=" + amazonTest +
                    ", amazonIsStatic=" + amazonIsStatic +
                    ", bannerLongWaterfall=" + bannerLongWaterfall +
                    ", interstitialLongWaterfall=" + interstitialLongWaterfall +
                    ", rewardedLongWaterfall=" + rewardedLongWaterfall +
                    ", bannerLongRequest=" + bannerLongRequest +
                    ", interstitialLongRequest=" + interstitialLongRequest +
                    ", rewardedLongRequest=" + rewardedLongRequest +
                    ", initTimeOutNetworksInitialization=" + initTimeOutNetworksInitialization +
                    ", initializationNetworks=" + initializationNetworks +
                    ", fAdsBannerSize=" + fAdsBannerSize +
                    ", init=" + init +
                    ", isTablet=" + isTablet +
                    ", log=" + log +
                    ", ccpaOptOut=" + ccpaOptOut +
                    ", ccpaApply=" + ccpaApply +
                    ", bannerRequestDelay=" + Arrays.toString(bannerRequestDelay) +
                    ", interstitialRequestDelay=" + Arrays.toString(interstitialRequestDelay) +
                    ", rewardedRequestDelay=" + Arrays.toString(rewardedRequestDelay) +
                    "}\n";
        }
    }

}
