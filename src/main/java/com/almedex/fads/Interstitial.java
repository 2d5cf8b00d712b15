/*
 * Wraps a MoPub interstitial that can first ask Amazon for a bid, then loads the MoPub ad with the
 * returned keywords and reports each lifecycle step to an FAdsListener. Control runs from
 * setActive(true) through a delayed loadInterstitial, then amazonLoad or internalLoad, then
 * load(). The class is its own MoPub listener, so those callbacks drive the rest. Two flags,
 * interstitialLoaded and isInterstitialStartLoad, are shared across these methods and block
 * overlapping requests. Reloads are scheduled on the main looper after a failure, using the
 * request delay, or one second after a dismiss. show() starts a 3.5 s fail-to-show timer that runs
 * on its own handler.
 */
package com.almedex.fads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.almedex.FAdsConnectivity;
import com.almedex.FAdsLineItemParser;
import com.almedex.FAdsWaterfall;
import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The constructor registers this instance as its own InterstitialAdListener, so the on* callbacks
 * below receive the results of every load() issued here.
 */
class Interstitial extends MoPubInterstitial  implements MoPubInterstitial.InterstitialAdListener
{
    //SDK variables
    private FAdsRequestDelay requestDelay;

    private String adUnit;
    /**
     * Holds the wall-clock millis of the last shown or dismissed callback, returned by
     * getTimeStampInterstitial; it stays 0 until an ad has been shown.
     */
    private long timeStampInterstitial;
    private Activity activity;
    private FAdsListener listener;
    /**
     * Is true only from onInterstitialLoaded until show(), a shown, dismissed or failed callback;
     * internalLoad skips loading while it is set.
     */
    private boolean interstitialLoaded;
    /**
     * Set when loadInterstitial starts a request and cleared by the loaded, failed, shown and
     * dismissed callbacks; while it is true, further loadInterstitial calls only log.
     */
    private boolean isInterstitialStartLoad;
    /**
     * A one-shot action run when the fail-to-show timer fires; cancelTimerFailToShow and the timer
     * itself reset it to null.
     */
    private FunctionCallback functionCallbackFailToShow = null;

    /**
     * A single scratch map reused by every event and log; each builder clears it first, so its
     * contents after a call belong to the last event built.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * network and lineItem are filled by checkParams from the latest ad response and stay empty
     * until a load callback has run.
     */
    private String network = "";
    private String lineItem = "";

    private Handler handler;
    /**
     * A handler separate from the reload handler, because cancelTimerFailToShow removes all of its
     * callbacks and must not drop pending reloads.
     */
    private Handler handlerFailToShow;
    /**
     * Start time of the last Amazon request that was not throttled; it is compared with
     * amazonLimitRequest to skip requests that come too soon.
     */
    private long prevLoadTime;

    /**
     * Gates loadInterstitial and the automatic reloads after a failure or dismiss.
     */
    private boolean active;

    /**
     * newFAdsParams holds pending settings that are applied and reset to null at the start of the
     * next loadInterstitial, not when they are set.
     */
    private FAds.FAdsParams fAdsParams, newFAdsParams = null;

    /**
     * timeAmazonLoad marks when the Amazon request started, for the duration in calculateTime;
     * isAmazonLoad records that AdRegistration has been set up by this instance.
     */
    private long timeAmazonLoad = 0;
    private boolean isAmazonLoad = false;

    /**
     * Ensures only the first load outcome, success or failure, is stored through FAdsLogger.
     */
    private boolean firstAnswer = true;
    private String placement = null, analyticsTag = null;
    private boolean isShowCalled = false;
    /**
     * How long show() waits before reporting a fail-to-show.
     */
    private final long FAIL_TO_SHOW_PAUSE_MS = 3500;

    public Interstitial(Activity pActivity, FAds.FAdsParams pFAdsParams, FAdsListener pListener) {

        super(pActivity, pFAdsParams.adUnitInterstitial);
        fAdsParams          = pFAdsParams;
        // Supplies the retry pause used after onInterstitialFailed; onInterstitialLoaded calls
        // resetDelay on it.
        requestDelay        = new FAdsRequestDelay(15000, fAdsParams.interstitialRequestDelay);
        adUnit              = pFAdsParams.adUnitInterstitial;
        activity            = pActivity;
        listener            = pListener;

        handler             = new Handler(Looper.getMainLooper());
        handlerFailToShow   = new Handler(Looper.getMainLooper());
        // The listener is registered before setActive, because setActive(true) may already queue
        // the first load.
        setInterstitialAdListener(this);
        // In the foreground this posts loadInterstitial after 1 s; otherwise nothing loads until
        // setActive(true) is called later.
        setActive(SystemDeviceManager.isAppInForegroundMode());
    }

    public void setPlacement(String value)
    {
        placement = value;
    }

    public void setAnalyticsTag(String value)
    {
        analyticsTag = value;
    }

    /**
     * The new parameters take effect at the next loadInterstitial, so a request already in flight
     * keeps the old ad unit.
     */
    public void setFadsParamsUpdated(FAds.FAdsParams newParams) {
        newFAdsParams = newParams;
        FAdsUtils.writeLogs("interstitial setFadsParamsUpdated ok " + newFAdsParams);
    }

    public String getPlacement()
    {
        return placement;
    }

    public String getAnalyticsTag()
    {
        return analyticsTag;
    }

    public boolean isShowCalled()
    {
        return isShowCalled;
    }

    /**
     * A setter that shares its name with the getter above; it is the only external way to set the
     * flag, which this class only clears.
     */
    public void isShowCalled(boolean value)
    {
        isShowCalled = value;
    }

    /**
     * After initialization, it loads pre-set parameters.
     */
    protected void loadInterstitial() {
        // Returns with no state change while inactive, so a reload posted before deactivation does
        // nothing.
        if (!active) return;
        // Switches the ad unit on both this object and the MoPub base class. It also replaces the
        // delay object, so any state in the previous one is dropped.
        if (newFAdsParams != null) {
            fAdsParams                  = newFAdsParams;
            newFAdsParams               = null;
            adUnit                      = fAdsParams.adUnitInterstitial;
            setAdUnitId(fAdsParams.adUnitInterstitial);
            requestDelay                = new FAdsRequestDelay(15000, fAdsParams.interstitialRequestDelay);
            FAdsUtils.writeLogs("interstitial updated fAdsParams ok: " + fAdsParams);
            FAdsUtils.writeLogs("interstitial a new adUnitInterstitial: " + fAdsParams.adUnitInterstitial);
        }

        // Only one request runs at a time; the flag is cleared again by a load callback.
        if(!isInterstitialStartLoad) {
            isInterstitialStartLoad = true;
            // The Amazon bid runs only when both the slot UUID and the app key are non-empty; both
            // must be non-null, as isEmpty is called on them.
            if (!fAdsParams.amazonInterstitialSlotUUID.isEmpty() && !fAdsParams.amazonAppKey.isEmpty()) {
                try {
                    // AdRegistration is configured once per instance, while amazonLoad runs on
                    // every load cycle.
                    if (!isAmazonLoad) {
                        AdRegistration.getInstance(fAdsParams.amazonAppKey, activity);
                        AdRegistration.enableLogging(fAdsParams.amazonTest);
                        AdRegistration.enableTesting(fAdsParams.amazonTest);
                        AdRegistration.useGeoLocation(true);
                        AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
                        isAmazonLoad = true;
                    }
                    amazonLoad();
                }
                catch (NoClassDefFoundError e) {FAdsUtils.writeLogs("Amazon Interstitial NoClassDefFoundError onError: " + e.getLocalizedMessage());}
                catch (Exception e) {FAdsUtils.writeLogs("Amazon  Interstitial onError: " + e.getLocalizedMessage());}
            } else {
                // Clears keywords so that keywords from an earlier Amazon answer are not sent with
                // a plain MoPub request.
                setKeywords(null);
                internalLoad();
            }
        }
        else FAdsUtils.writeLogs("interstitial loading in process", map);
    }

    /**
     * Converts elapsed millis to seconds, for example 1250 ms gives "1.25". The failure event
     * passes the FIREBASE service name as the third argument; the success event passes null.
     */
    private void calculateTime(boolean success) {
        float time = (float)(System.currentTimeMillis() - timeAmazonLoad) / 1000;
        map.clear();
        map.put("connection"        ,FAdsConnectivity.getConnectionName(activity, false));
        map.put("time_1s"           , "" + time);

        if (listener != null) {
            if (success) {
                listener.FAdsEvent("ad_interstitial_amazon_success", map, null);
            }
            else {
                listener.FAdsEvent("ad_interstitial_amazon_failed", map, FAdsService.FIREBASE.toString());
            }
        }
    }

    /**
     * Amazon ad loading. Normal ad loading is dependent on completed Amazon ad loading
     */
    private void amazonLoad() {

        // Throttle: if the last Amazon request started fewer than amazonLimitRequest ms ago, MoPub
        // loads without keywords. For example, with a limit of 30000 and a request 10 s earlier,
        // Amazon is skipped. prevLoadTime starts at 0, so the first call passes.
        if (System.currentTimeMillis() - prevLoadTime < fAdsParams.amazonLimitRequest){
            FAdsUtils.writeLogs("interstitial amazon loading skipped by timing.", null);
            setKeywords(null);
            internalLoad();
            return;
        }
        prevLoadTime    = System.currentTimeMillis();
        FAdsUtils.writeLogs("interstitial amazon requested", null);
        timeAmazonLoad = System.currentTimeMillis();
        JSONObject ccpaConsent = new JSONObject();
        DTBAdSize mAdSize;
        try {

            // Builds the IAB US Privacy string: "1YY" when CCPA applies and the user opted out,
            // "1YN" when it applies without opt-out, "1--" when it does not apply.
            if(fAdsParams.ccpaApply)
            {
                if(fAdsParams.ccpaOptOut)
                    ccpaConsent.put("aps_privacy", "1YY");
                else
                ccpaConsent.put("aps_privacy", "1YN");
            }
            else
            {
                ccpaConsent.put("aps_privacy", "1--");
            }
        } catch (Exception e) {
            // A JSON failure is only printed, and the request goes on with whatever consent was
            // put.
            System.out.println(e.getMessage());
        }

        // Static slots use the interstitial size; otherwise a 480x320 video size is requested for
        // the same slot UUID.
        if(fAdsParams.amazonIsStatic) mAdSize = new DTBAdSize.DTBInterstitialAdSize(fAdsParams.amazonInterstitialSlotUUID);
        else mAdSize = new DTBAdSize.DTBVideo(480, 320, fAdsParams.amazonInterstitialSlotUUID);
        mAdSize.setPubSettings(ccpaConsent);

        final DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(mAdSize);
        // Both callbacks end in internalLoad, so the MoPub load follows the Amazon answer whether
        // it succeeds or fails.
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                calculateTime(false);
                if (adError != null) FAdsUtils.writeLogs("interstitial amazon request failed: " + adError.getMessage(), map);
                else FAdsUtils.writeLogs("interstitial amazon request failed" , map);
                setKeywords(null);
                internalLoad();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                calculateTime(true);
                if (dtbAdResponse != null) {
                    String keywords = dtbAdResponse.getMoPubKeywords();
                    // For video slots the "amzn_b" keyword prefix is rewritten to "amzn_vid";
                    // getMoPubKeywords must return non-null here.
                    if (!fAdsParams.amazonIsStatic)  keywords = keywords.replace("amzn_b", "amzn_vid");
                    FAdsUtils.writeLogs("interstitial amazon request success. Keywords: " + keywords, map);
                    setKeywords(keywords);
                } else FAdsUtils.writeLogs("interstitial amazon request success but without keywords", map);
                internalLoad();
            }
        });
    }

    /**
     * MoPub ad loading
     */
    private  void internalLoad(){
        // Does nothing while an ad is already cached.
        if (isLoad()) return;

        // Starts the waterfall timer that calculateInterstitialTimeWaterfall closes in the loaded
        // or failed callback.
        FAdsWaterfall.setInterstitialTimeWaterfall();
        map.clear();
        map.put("connection"        ,FAdsConnectivity.getConnectionName(activity, false));
        map.put("adUnit"        ,adUnit);
        FAdsUtils.writeLogs("interstitial load called", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_request", map, null);
        load();
    }

    /**
     * MoPub ad show
     */
    @Override
    public boolean show() {
        // Revenue comes from the impression data of the cached response, read before the base
        // show() runs.
        ImpressionData impressionData = getMoPubImpressionData();
        String revenueUSD = null;
        if (impressionData != null) {
            revenueUSD = FAdsUtils.sendImpressionData(listener, impressionData, adUnit);
        }

        map.clear();
        map.put("connection"        ,FAdsConnectivity.getConnectionName(activity, false));
        map.put("network"           ,network);
        map.put("adUnit"            ,adUnit);
        if(!TextUtils.isEmpty(revenueUSD)) map.put("revenue", revenueUSD);
        map.put("placement" , getPlacement() == null ? "" : getPlacement());
        map.put("tag" , getAnalyticsTag() != null ? getAnalyticsTag() : "");
        setUpAdGroupNameFromImpressionData(impressionData, map);

        // Prefers the response id cached in FadsCache; only when it is empty does it fall back to
        // the creative id from the MoPub response.
        final String cachedResponseId = FadsCache.getInterstitialResponseId();
        if(!TextUtils.isEmpty(cachedResponseId)) {
            map.put("creative_id", cachedResponseId);
        }
        else {
            setUpMoPubCreativeId(map);
        }

        FAdsUtils.writeLogs("interstitial show called", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_show", map, null);
        // Clears the loaded flag before showing, so isLoad() is already false during and after the
        // show.
        interstitialLoaded = false;
        // Within this class only the timer's own runnable cancels it, so unless
        // cancelTimerFailToShow is called from outside within 3500 ms, the fail-to-show event and
        // callback fire.
        startTimerFailToShow();
        return super.show();
    }

    /**
     * Returns the activity, to which the Interstitial belongs
     */
    protected Activity getCurrentActivity(){return activity;}

    /**
     * After calling this function, Interstitial is destroyed. It has no further use.
     */
    @Override
    public void destroy(){
        // Deactivating first makes any loadInterstitial already posted return early and stops the
        // failure and dismiss callbacks from scheduling reloads.
        setActive(false);
        super.destroy();
    }

    void setListener(FAdsListener value){
        listener = value;
    }
    long getTimeStampInterstitial(){return  timeStampInterstitial;}

    String getAdUnit(){return adUnit;}

    boolean isLoad(){return interstitialLoaded;}

    void setActive(boolean value) {
        // A load is queued only on a false-to-true change, so repeated setActive(true) calls never
        // stack extra loads; switching to false only sets the flag.
        if (active != value) {
            if (value) {
                active = true;
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        loadInterstitial();
                    }
                }, 1000);
            }
        }
        active = value;
    }

    void cancelTimerFailToShow() {
        try {
            // Works only while a callback is registered; with none set, a pending timer is left in
            // place and still fires.
            if (functionCallbackFailToShow != null) {
                FAdsUtils.writeLogs("interstitial cancelTimerFailToShow: " + FAIL_TO_SHOW_PAUSE_MS);
                // Passing null removes every pending runnable on this handler, which holds only
                // fail-to-show timers.
                handlerFailToShow.removeCallbacksAndMessages(null);
                functionCallbackFailToShow = null;
            }
        }
        catch (Exception e) {
            FAdsUtils.writeLogs("interstitial Error cancelTimerFailToShow: " + e.getLocalizedMessage());
        }
    }

    void setUpCallbackFailToShow(FunctionCallback callbackFailToShow) {
        functionCallbackFailToShow = callbackFailToShow;
    }

    /**
     * Takes the network from the base ad class name and the line item from the server extras; with
     * no response, the values from the previous ad remain.
     */
    private void checkParams() {
        AdViewController adViewController = getAdViewController();
        if (adViewController != null) {
            AdResponse adResponse = adViewController.getAdResponse();
            if (adResponse != null) {
                network = FAdsLineItemParser.getNetworkName(adResponse.getBaseAdClassName());
                lineItem = FAdsLineItemParser.parseLineItem(network, adResponse.getServerExtras());
            }
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        checkParams();
        map.clear();
        map.put("connection" ,FAdsConnectivity.getConnectionName(activity, false));
        map.put("network"    ,  network);
        map.put("adUnit"        , adUnit);
        final String cachedResponseId = FadsCache.getInterstitialResponseId();
        if(!TextUtils.isEmpty(cachedResponseId)) {
            map.put("creative_id", cachedResponseId);
        }
        else {
            setUpMoPubCreativeId(map);
        }
        setUpAdGroupNameFromImpressionData(getMoPubImpressionData(), map);
        FAdsUtils.writeLogs("interstitial loaded (lineitem = " + lineItem + ")", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_cached", map, FAdsService.FIREBASE.toString());
        // true closes the waterfall timing as a success, with no error text.
        FAdsWaterfall.calculateInterstitialTimeWaterfall(activity, true, null);
        interstitialLoaded = true;
        isInterstitialStartLoad = false;
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_INTERSTITIAL, "1");
        }
        // A successful load resets the retry pause used by the failure path.
        requestDelay.resetDelay();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        checkParams();
        map.clear();
        map.put("connection" ,FAdsConnectivity.getConnectionName(activity, false));
        // errorCode must be non-null here, because toString is called on it directly.
        map.put("error"      , errorCode.toString());
        map.put("adUnit"        , adUnit);
        final String cachedResponseId = FadsCache.getInterstitialResponseId();
        if(!TextUtils.isEmpty(cachedResponseId)) {
            map.put("creative_id", cachedResponseId);
        }
        FAdsUtils.writeLogs("interstitial failed to load", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_failed", map, FAdsService.FIREBASE.toString());
        FAdsWaterfall.calculateInterstitialTimeWaterfall(activity, false, errorCode.toString());
        interstitialLoaded = false;
        isInterstitialStartLoad = false;
        // Retries after requestDelay.getDelay() ms, but only while active; the flags were cleared
        // above so the retry is not blocked.
        if (active) {
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    loadInterstitial();
                }
            }, requestDelay.getDelay());
        }
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_INTERSTITIAL, "0");
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        ImpressionData impressionData = getMoPubImpressionData();
        String revenueUSD = null;
        if (impressionData != null) {
            revenueUSD = FAdsUtils.sendImpressionData(listener, impressionData, adUnit);
        }
        map.clear();
        map.put("connection" , FAdsConnectivity.getConnectionName(activity, false));
        map.put("network"    , network);
        map.put("adUnit"        ,adUnit);
        if(!TextUtils.isEmpty(revenueUSD)) map.put("revenue", revenueUSD);

        // Unlike show(), the ad group name is added before placement and tag; the keys are the
        // same, so order does not change the map.
        setUpAdGroupNameFromImpressionData(impressionData, map);
        map.put("placement" , getPlacement() == null ? "" : getPlacement());
        map.put("tag" , getAnalyticsTag() != null ? getAnalyticsTag() : "");

        final String cachedResponseId = FadsCache.getInterstitialResponseId();
        if(!TextUtils.isEmpty(cachedResponseId)) {
            map.put("creative_id", cachedResponseId);
        }
        else {
            setUpMoPubCreativeId(map);
        }

        FAdsUtils.writeLogs("interstitial shown", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_impression", map, null);
        // Records the impression time and clears both flags; the reload happens after dismiss, not
        // here.
        timeStampInterstitial = System.currentTimeMillis();
        interstitialLoaded    = false;
        isInterstitialStartLoad = false;
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        map.clear();
        map.put("connection" ,FAdsConnectivity.getConnectionName(activity, false));
        map.put("network"    , network);
        map.put("adUnit"        ,adUnit);
        map.put("placement" , getPlacement() == null ? "" : getPlacement());
        map.put("tag" , getAnalyticsTag() != null ? getAnalyticsTag() : "");

        // Clicks take the creative id only from the cache, with no fallback to the MoPub response.
        final String cachedResponseId = FadsCache.getInterstitialResponseId();
        if(!TextUtils.isEmpty(cachedResponseId)) {
            map.put("creative_id", cachedResponseId);
        }

        FAdsUtils.writeLogs("interstitial clicked", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_click", map, null);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        isShowCalled = false;
        timeStampInterstitial = System.currentTimeMillis();
        map.clear();
        map.put("connection" ,FAdsConnectivity.getConnectionName(activity, false));
        map.put("network"    , network);
        map.put("adUnit"        ,adUnit);
        // Removes the cached response id so later events fall back to the creative id from the
        // MoPub response.
        FadsCache.deleteInterstitialResponseId();
        FAdsUtils.writeLogs("interstitial closed", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_close", map, null);
        interstitialLoaded      = false;
        isInterstitialStartLoad = false;
        // Reloads 1 s after the ad closes, if still active.
        if (active) {
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    loadInterstitial();
                }
            }, 1000);
        }
    }

    /**
     * Returns null when there is no view controller or no ad response yet.
     */
    private ImpressionData getMoPubImpressionData()
    {
        ImpressionData result = null;
        if (getAdViewController() != null) {
            AdResponse adResponse = getAdViewController().getAdResponse();
            if (adResponse != null)
                result = adResponse.getImpressionData();
        }
        return result;
    }

    private void setUpAdGroupNameFromImpressionData(ImpressionData impressionData, HashMap<String, String> refMap) {
        if(impressionData != null) {
            final String adGroupName = impressionData.getAdGroupName();
            if(!TextUtils.isEmpty(adGroupName)) refMap.put("adgroup_name", adGroupName);
        }
    }

    private void setUpMoPubCreativeId(HashMap<String, String> refMap) {
        final String result = getMoPubCreativeId();
        if(!TextUtils.isEmpty(result)) refMap.put("creative_id", result);
    }

    private String getMoPubCreativeId() {
        String result = null;
        if (getAdViewController() != null) {
            AdResponse adResponse = getAdViewController().getAdResponse();
            if (adResponse != null) {
                final String dspCreativeId = adResponse.getDspCreativeId();
                final String creativeId = adResponse.getCreativeId();
                FAdsUtils.writeLogs("interstitial dspCreativeId: " + dspCreativeId);
                FAdsUtils.writeLogs("interstitial creativeId: " + creativeId);
                // The DSP creative id wins when present; for example, with an empty DSP id and
                // creativeId "abc" the result is "abc". The result can be null or empty.
                result = !TextUtils.isEmpty(dspCreativeId) ? dspCreativeId : creativeId;
            }
        }
        return result;
    }

    private void startTimerFailToShow() {
        FAdsUtils.writeLogs("interstitial startTimerFailToShow: " + FAIL_TO_SHOW_PAUSE_MS);
        // The runnable clears isShowCalled, sends the event, runs the callback, and then cancels,
        // which resets the callback so it runs at most once.
        handlerFailToShow.postDelayed(new Runnable() {
            @Override public void run() {
                FAdsUtils.writeLogs("interstitial stopTimerFailToShow: " + FAIL_TO_SHOW_PAUSE_MS);
                isShowCalled = false;
                sendEventFailToShow();
                if (functionCallbackFailToShow != null)
                    functionCallbackFailToShow.invoke();

                cancelTimerFailToShow();
            }
        }, FAIL_TO_SHOW_PAUSE_MS);
    }

    /**
     * Unlike the other events, this map carries no connection or adUnit, only the network and
     * creative id.
     */
    private void sendEventFailToShow() {
        map.clear();
        map.put("network"        ,network);
        final String cachedResponseId = FadsCache.getInterstitialResponseId();
        if(!TextUtils.isEmpty(cachedResponseId)) {
            map.put("creative_id", cachedResponseId);
        }
        else {
            setUpMoPubCreativeId(map);
        }
        if(listener != null) listener.FAdsEvent("ad_interstitial_failtoshow", map, null);
    }
}
