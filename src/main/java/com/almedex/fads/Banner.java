package com.almedex.fads;

import android.app.Activity;
import android.text.TextUtils;

import com.almedex.FAdsConnectivity;
import com.almedex.FAdsLineItemParser;
import com.almedex.FAdsWaterfall;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;

import java.util.HashMap;
import java.util.UUID;

/**
 * One banner ad view. PreCachedBanner keeps two of them and decides when each loads and shows;
 * this class only tracks that state and sends each SDK callback to FAdsListener as an event.
 */
class Banner extends MoPubView implements MoPubView.BannerAdListener {
    final String UID = UUID.randomUUID().toString();

    private Activity activity;
    private FAdsListener listener;
    private FAds.FAdsParams fAdsParams, newFAdsParams = null;
    private FAdsRequestDelay requestDelay;
    private String adUnit;

    private HashMap<String, String> map = new HashMap<>();
    private String network = "";
    private String lineItem = "";
    private String placement = null, analyticsTag = null;

    private boolean loaded;
    private boolean isBannerLoading;
    private boolean isBannerShowing;
    private boolean readyToSwap;
    private boolean bannerSwapped;
    // A new banner may load: FAds.initBanner asks for the first (pre-cached) load right after
    // creation. Pause, hide and destroy switch it off; refresh switches it on again.
    private boolean active = true;
    private boolean firstAnswer = true;
    private long timeLoad, timeShow;

    Banner(Activity pActivity, FAds.FAdsParams pFAdsParams, FAdsListener pListener) {
        super(pActivity);
        activity = pActivity;
        fAdsParams = pFAdsParams;
        listener = pListener;
        adUnit = fAdsParams.adUnitBanner;
        requestDelay = new FAdsRequestDelay(15000, fAdsParams.bannerRequestDelay);
        setBannerAdListener(this);
    }

    /**
     * Called when an ad has loaded, before the owner decides whether to show it.
     */
    protected void onLoad() {
    }

    /**
     * Called when a load has failed; the owner schedules the retry.
     */
    void onFailed() {
    }

    void load() {
        // A request is already on its way: the SDK drops a second loadAd, so no second request.
        if (isBannerLoading) {
            FAdsUtils.writeLogs("banner load skipped, already loading uuid = " + UID);
            return;
        }
        // New parameters are applied only at the start of a load, as Interstitial does.
        if (newFAdsParams != null) {
            fAdsParams = newFAdsParams;
            newFAdsParams = null;
            adUnit = fAdsParams.adUnitBanner;
            setAdUnitId(adUnit);
            requestDelay = new FAdsRequestDelay(15000, fAdsParams.bannerRequestDelay);
            FAdsUtils.writeLogs("banner updated fAdsParams ok: " + fAdsParams);
        }
        isBannerLoading = true;
        FAdsWaterfall.setBannerTimeWaterfall();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("adUnit", adUnit);
        FAdsUtils.writeLogs("banner load called uuid = " + UID, map);
        if (listener != null) listener.FAdsEvent("ad_banner_request", map, null);
        loadAd();
    }

    private void checkParams() {
        AdResponse adResponse = getAdViewController().getAdResponse();
        if (adResponse != null) {
            network = FAdsLineItemParser.getNetworkName(adResponse.getBaseAdClassName());
            lineItem = FAdsLineItemParser.parseLineItem(network, adResponse.getServerExtras());
        }
    }

    private ImpressionData getMoPubImpressionData() {
        AdResponse adResponse = getAdViewController().getAdResponse();
        return adResponse == null ? null : adResponse.getImpressionData();
    }

    /**
     * Clears the shared event map and puts the keys every shown-ad event carries.
     */
    private void newEventMap() {
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnit);
    }

    private void putPlacement() {
        map.put("placement", placement == null ? "" : placement);
        map.put("tag", analyticsTag == null ? "" : analyticsTag);
    }

    private void putCreativeId() {
        AdResponse adResponse = getAdViewController().getAdResponse();
        if (adResponse == null) return;
        String creativeId = !TextUtils.isEmpty(adResponse.getDspCreativeId()) ? adResponse.getDspCreativeId() : adResponse.getCreativeId();
        if (!TextUtils.isEmpty(creativeId)) map.put("creative_id", creativeId);
    }

    private void putAdGroupName(ImpressionData impressionData) {
        if (impressionData != null && !TextUtils.isEmpty(impressionData.getAdGroupName()))
            map.put("adgroup_name", impressionData.getAdGroupName());
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        checkParams();
        isBannerLoading = false;
        loaded = true;
        bannerSwapped = false;
        newEventMap();
        putCreativeId();
        putAdGroupName(getMoPubImpressionData());
        FAdsUtils.writeLogs("banner loaded uuid = " + UID + " (lineitem = " + lineItem + ")", map);
        if (listener != null) listener.FAdsEvent("ad_banner_cached", map, FAdsService.FIREBASE.toString());
        FAdsWaterfall.calculateBannerTimeWaterfall(activity, true, null);
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_BANNER, "1");
        }
        requestDelay.resetDelay();
        onLoad();
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        isBannerLoading = false;
        loaded = false;
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("error", errorCode.toString());
        map.put("adUnit", adUnit);
        FAdsUtils.writeLogs("banner failed to load uuid = " + UID, map);
        if (listener != null) listener.FAdsEvent("ad_banner_failed", map, FAdsService.FIREBASE.toString());
        FAdsWaterfall.calculateBannerTimeWaterfall(activity, false, errorCode.toString());
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_BANNER, "0");
        }
        onFailed();
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        newEventMap();
        putPlacement();
        putCreativeId();
        FAdsUtils.writeLogs("banner clicked uuid = " + UID, map);
        if (listener != null) listener.FAdsEvent("ad_banner_click", map, null);
    }

    /**
     * The banner has been put on screen: its impression.
     */
    void onBannerSwapped() {
        bannerSwapped = true;
        ImpressionData impressionData = getMoPubImpressionData();
        String revenueUSD = null;
        if (impressionData != null) {
            revenueUSD = FAdsUtils.sendImpressionData(listener, impressionData, adUnit);
        }
        newEventMap();
        if (!TextUtils.isEmpty(revenueUSD)) map.put("revenue", revenueUSD);
        putAdGroupName(impressionData);
        putPlacement();
        putCreativeId();
        FAdsUtils.writeLogs("banner shown uuid = " + UID, map);
        if (listener != null) listener.FAdsEvent("ad_banner_impression", map, null);
    }

    boolean isBannerSwapped() {
        return bannerSwapped;
    }

    void setLoaded(boolean value) {
        loaded = value;
    }

    boolean isLoaded() {
        return loaded;
    }

    boolean getIsBannerLoading() {
        return isBannerLoading;
    }

    void startShowing(boolean value) {
        isBannerShowing = value;
    }

    boolean getIsBannerShowing() {
        return isBannerShowing;
    }

    void setReadyToSwap(boolean value) {
        readyToSwap = value;
    }

    boolean isReadyToSwap() {
        return readyToSwap;
    }

    void setActive(boolean value) {
        active = value;
    }

    boolean isActive() {
        return active;
    }

    /**
     * @param loadMs delay before the hidden banner loads, in milliseconds
     * @param showMs how long a banner stays on screen before the swap, in milliseconds
     */
    void setPrecacheDefault(long loadMs, long showMs) {
        timeLoad = loadMs;
        timeShow = showMs;
    }

    long getTimeLoad() {
        return timeLoad;
    }

    long getTimeShow() {
        return timeShow;
    }

    /**
     * The delay before the next retry after a failed load, in milliseconds.
     */
    long readRequestDelay() {
        return requestDelay.getDelay();
    }

    int getBannerWidthPx() {
        return fAdsParams.fAdsBannerSize.getBannerWidthPx();
    }

    int getBannerHeightPx() {
        return fAdsParams.fAdsBannerSize.getBannerHeightPx();
    }

    void setPlacement(String value) {
        placement = value;
    }

    void setAnalyticsTag(String value) {
        analyticsTag = value;
    }

    void setListener(FAdsListener value) {
        listener = value;
    }

    void setFadsParamsUpdated(FAds.FAdsParams newParams) {
        newFAdsParams = newParams;
        FAdsUtils.writeLogs("banner setFadsParamsUpdated ok " + newFAdsParams);
    }
}
