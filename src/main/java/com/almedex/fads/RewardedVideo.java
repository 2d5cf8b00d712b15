/*
 * Wraps the MoPub rewarded-video SDK for a single ad unit: it requests videos, shows them, and
 * turns each SDK callback into a named event passed to FAdsListener. Each event carries one shared
 * map of connection, network, ad unit, placement, tag, revenue and creative details. Requests are
 * gated by the active flag and by isRewardedStartLoad, which most callbacks clear and which also
 * expires after two minutes. Reloads are posted on the main looper after activation, after a load
 * failure and after close. Parameters passed to setFadsParamsUpdated wait until the next
 * loadRewarded call, and showRewarded starts a 3.5 s timer that reports fail-to-show.
 */
package com.almedex.fads;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.almedex.FAdsConnectivity;
import com.almedex.FAdsLineItemParser;
import com.almedex.FAdsWaterfall;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;

import java.util.HashMap;
import java.util.Set;

class RewardedVideo implements MoPubRewardedVideoListener {
    private String adUnitId;                      // AdUnitId ролика
    private Activity activity;                      // контекст создателя ролика
    private FAdsListener listener;                  // обработчик событий ролика
    private Handler handler;                        // отложенный запуск в UI потоке
    private boolean active;                         // флаг активности
    /**
     * Starts true so isRewardedClosed reports closed before any video has played;
     * onRewardedVideoStarted sets it false and onRewardedVideoClosed sets it true again.
     */
    private boolean isRewardedClosed = true;        // rewarded closed event came
    /**
     * One map instance is cleared and refilled for every event, so the map handed to the listener
     * changes when the next event is built.
     */
    private HashMap<String, String> map = new HashMap<>();
    private boolean isRewardedStartLoad;                 // флаг для предотвращения множественных запросов на загрузку ролика
    /**
     * Time of the last load request, compared against GAP in loadRewarded.
     */
    private long timeAfterRequest;                  // время после отправки запроса
    private long timeStampRewarded;                      // время последнего события ролика
    private FAdsRequestDelay requestDelay;          // задержка запроса следующего ролика
    private final static long GAP = 120_000;        // таймаут сброса запроса видео роликов (2 минуты)
    private String network = "";                    // имя сети-рекламодателя
    private String lineItem = "";                   // LineItem
    /**
     * Only the first load answer, success or failure, is stored through FAdsLogger; later answers
     * skip it.
     */
    private boolean firstAnswer = true;             // флаг первого ответа от сервера
    private String placement = null;                       // placement для событий
    private String analyticsTag = null;                    // тег для аналитики
    /**
     * Non-null means the next loadRewarded call swaps in this ad unit and request delay, then
     * clears the field.
     */
    private FAds.FAdsParams newFAdsParams = null; // fAdsParams from  setFadsParamsUpdated
    private boolean isShowCalled = false; // for fail to show logic
    private FunctionCallback functionCallbackFailToShow = null;
    final private long FAIL_TO_SHOW_PAUSE_MS = 3500;
    /**
     * Kept apart from handler so removeCallbacksAndMessages(null) in cancelTimerFailToShow drops
     * only the fail-to-show timer and leaves pending reloads queued.
     */
    private Handler handlerFailToShow;          // handler for the fail to show timer

    /**
     * create rewarded instance
     */
    public RewardedVideo(Activity activity, FAds.FAdsParams fAdsParams, FAdsListener listener) {
        this.adUnitId = fAdsParams.adUnitRewarded;
        this.listener = listener;
        this.activity = activity;
        // Load-failure retries wait requestDelay.getDelay(), and resetDelay is called after each
        // successful load.
        this.requestDelay = new FAdsRequestDelay(15000, fAdsParams.rewardedRequestDelay);
        this.handler = new Handler(activity.getMainLooper());
        this.handlerFailToShow = new Handler(activity.getMainLooper());
        // Registers this instance with the SDK, so every rewarded callback below arrives here.
        MoPubRewardedVideos.setRewardedVideoListener(this);
    }

    /**
     * set current name of placement for events
     */
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * set current analytics tag for events
     */
    public void setAnalyticsTag(String analyticsTag) {
        this.analyticsTag = analyticsTag;
    }
    public String getPlacement() {
        return this.placement;
    }

    public String getAnalyticsTag() {
        return this.analyticsTag;
    }

    /**
     * Начать загрузку ролика (должен быть АКТИВНЫЙ контекст Activity)
     */
    protected void loadRewarded() {
        // Inactive instances never request, and this also stops the retry and reload runnables
        // posted earlier, since they all re-enter here.
        if (!active) return;
        // A request with no answer blocks new ones for at most GAP. Example: a request at t=0 with
        // no callback; a call at t=60000 ms is ignored, while at t=121000 ms 121000 > 120000
        // clears the flag so a new request can go out.
        if (isRewardedStartLoad && System.currentTimeMillis() - timeAfterRequest > GAP) isRewardedStartLoad = false; // сброс старого состояния (2 мин)

        // Pending parameters are applied before the cache check, so both the check and any request
        // below use the new ad unit; nulling the field applies them once.
        if (newFAdsParams != null) {
            this.adUnitId = newFAdsParams.adUnitRewarded;
            this.requestDelay = new FAdsRequestDelay(15000, newFAdsParams.rewardedRequestDelay);

            FAdsUtils.writeLogs("rewarded, applied NEW AdUnitId: " + adUnitId);
            FAdsUtils.writeLogs("rewarded, updated fAdsParams ok: " + newFAdsParams);
            newFAdsParams = null;
        }

        // A request goes out only when the SDK holds no video for this unit and none is pending;
        // otherwise the call does nothing and no event is sent.
        if (!MoPubRewardedVideos.hasRewardedVideo(adUnitId) && !isRewardedStartLoad) {    // загружаем, только если нет в кеше и флаг не выставлен
            timeAfterRequest = System.currentTimeMillis();
            isRewardedStartLoad = true;
            // Starts the waterfall timing that calculateRewardedTimeWaterfall closes in the load
            // success and failure callbacks.
            FAdsWaterfall.setRewardedTimeWaterfall();
            MoPubRewardedVideos.loadRewardedVideo(adUnitId);
            map.clear();
            map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
            map.put("adUnit", adUnitId);
            FAdsUtils.writeLogs("rewarded request", map);
            if (listener != null) listener.FAdsEvent("ad_rewarded_request", map, null);
        }
    }

    /**
     * callback for fail to show
     */
    void setUpCallbackFailToShow(FunctionCallback callback) {
        functionCallbackFailToShow = callback;
    }

    /**
     * Получить текущую Activity
     */
    protected Activity getCurrentActivity() {
        return activity;
    }

    /**
     * показать RWV ролик
     */
    void showRewarded(String placement, String analyticsTag) {
        // Stored so the later impression and click callbacks can report the placement and tag of
        // this show.
        setPlacement(placement);
        setAnalyticsTag(analyticsTag);
        String revenue = null;
        ImpressionData data = getMoPubImpressionData();
        // Revenue comes from the impression data of the SDK's last ad response and is added only
        // when non-empty.
        if (data != null) revenue = FAdsUtils.sendImpressionData(listener, data, getAdUnitId());
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        if (!TextUtils.isEmpty(revenue)) map.put("revenue", revenue);
        setUpAdGroupNameFromImpressionData(data, map);
        map.put("placement", placement == null ? "" : placement);
        // Creative id prefers the id held in FadsCache and otherwise falls back to the ad
        // response's DSP or plain creative id.
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) map.put("creative_id", creativeId);
        else setUpMoPubCreativeId(map);
        FAdsUtils.writeLogs("rewarded show called", map);
        // The show event is sent whether or not a video is ready.
        if (listener != null) listener.FAdsEvent("ad_rewarded_show", map, null);
        // With no video ready, no timer is started and a load is attempted instead, which does
        // nothing if inactive or a request is pending.
        if (isRewardedLoaded()) {
            // The timer is started before showing, so if no later call to cancelTimerFailToShow
            // removes it, a fail-to-show event follows 3500 ms after this call.
            startTimerFailToShow();
            MoPubRewardedVideos.showRewardedVideo(adUnitId);
        } else {
            loadRewarded();
        }
    }

    /**
     * Получить AdUnitId ролика
     * @return AdUnitId ролика
     */
    String getAdUnitId() {
        return adUnitId;
    }

    /**
     * do not request with old adunit lets to apply new
     *
     * @param fAdsParamsUpdated new FAdsParams
     */
    void setFadsParamsUpdated(FAds.FAdsParams fAdsParamsUpdated) {
        this.newFAdsParams = fAdsParamsUpdated;
        FAdsUtils.writeLogs("rewarded setFadsParamsUpdated ok " + fAdsParamsUpdated);
    }

    /**
     * Проверить загруженность ролика
     *
     * @return загружен ли ролик в кеш SDK
     */
    boolean isRewardedLoaded() {
        // Checked with MoPubRewardedVideoManager.hasVideo, while loadRewarded checks
        // MoPubRewardedVideos.hasRewardedVideo.
        return MoPubRewardedVideoManager.hasVideo(adUnitId);
    }

    /**
     * Проверить загрузку ролика
     *
     * @return загружается ли ролика сейчас
     */
    boolean isRewardedStartLoad() {
        return isRewardedStartLoad;
    }

    /**
     * Время последнего события ролика (показ, завершение, закрытие)
     *
     * @return время последнего события ролика
     */
    long getTimeStampRewarded() {
        return timeStampRewarded;
    }

    /**
     * Установить новую Активити
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Установить активность ролика
     *
     * @param active устанавливаемый флаг активности
     */
    void setActive(boolean active) {
        // Only a change from inactive to active schedules a load, 1000 ms later; setting false
        // just clears the flag, and runnables already posted stop at the active check in
        // loadRewarded.
        if (this.active != active && active) {
            this.active = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewarded();
                }
            }, 1000);
        }
        this.active = active;
    }

    boolean isRewardedClosed() {
        return isRewardedClosed;
    }

    public boolean isShowCalled() {
        return isShowCalled;
    }

    public void isShowCalled(boolean value) {
        isShowCalled = value;
    }

    void cancelTimerFailToShow() {
        try {
            // Does nothing unless a callback is registered; afterwards the callback is cleared, so
            // it must be set again through setUpCallbackFailToShow before another timer can invoke
            // one.
            if (functionCallbackFailToShow != null) {
                FAdsUtils.writeLogs("rewarded cancelTimerFailToShow: " + FAIL_TO_SHOW_PAUSE_MS);
                handlerFailToShow.removeCallbacksAndMessages(null);
                functionCallbackFailToShow = null;
            }

        } catch (Exception err) {
            FAdsUtils.writeLogs("rewarded Error cancelTimerFailToShow: " + err.getLocalizedMessage());
        }
    }

    private void startTimerFailToShow() {
        FAdsUtils.writeLogs("rewarded startTimerFailToShow: " + FAIL_TO_SHOW_PAUSE_MS);
        // When the timer fires it resets isShowCalled, sends ad_rewarded_failtoshow, invokes the
        // registered callback if any, then clears the callback and any other pending timer
        // messages.
        handlerFailToShow.postDelayed(new Runnable() {
            @Override
            public void run() {
                FAdsUtils.writeLogs("rewarded stopTimerFailToShow: " + FAIL_TO_SHOW_PAUSE_MS);
                isShowCalled = false;
                sendEventFailToShow();
                if (functionCallbackFailToShow != null) {
                    functionCallbackFailToShow.invoke();
                }
                cancelTimerFailToShow();
            }
        }, FAIL_TO_SHOW_PAUSE_MS);
    }

    private void sendEventFailToShow() {
        // This event carries only network and creative id, without connection or ad unit.
        map.clear();
        map.put("network", network);
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) map.put("creative_id", creativeId);
        else setUpMoPubCreativeId(map);
        if (listener != null) listener.FAdsEvent("ad_rewarded_failtoshow", map,
                null);
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        // Network and line item are kept in fields for the later events; if the SDK has no ad
        // response, the previous values stay.
        AdResponse adResponse = MoPubRewardedVideoManager.getAdResponse();
        if (adResponse != null) {
            network = FAdsLineItemParser.getNetworkName(adResponse.getCustomEventClassName()); // network
            lineItem = FAdsLineItemParser.parseLineItem(network, adResponse.getServerExtras());
        }
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) map.put("creative_id", creativeId);
        else setUpMoPubCreativeId(map);
        setUpAdGroupNameFromImpressionData(getMoPubImpressionData(), map);
        FAdsUtils.writeLogs("rewarded loaded (lineitem = " + lineItem + ")", map);
        if (listener!= null) listener.FAdsEvent("ad_rewarded_cached", map, FAdsService.FIREBASE.toString());
        // Success is reported to the waterfall timing with no error text.
        FAdsWaterfall.calculateRewardedTimeWaterfall(activity, true, null);
        // Clearing the flag lets the next loadRewarded call request again once this video is used.
        isRewardedStartLoad = false;
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_REWARDED, "1"); // log first success loaded
        }
        requestDelay.resetDelay();
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        // The error code's text is passed both to the waterfall timing and to the event.
        FAdsWaterfall.calculateRewardedTimeWaterfall(activity, false, errorCode.toString());
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("error", errorCode.toString());
        map.put("adUnit", adUnitId);
        String creativeId = FadsCache.getRewardedResponseId();
        // Unlike success, a failure does not fall back to the ad response's creative ids when
        // FadsCache has none.
        if (!TextUtils.isEmpty(creativeId)) map.put("creative_id", creativeId);
        FAdsUtils.writeLogs("rewarded failed to load. error code = " + errorCode.toString(), map);
        if (listener != null) listener.FAdsEvent("ad_rewarded_failed",map, FAdsService.FIREBASE.toString());

        // Retries only while active, after requestDelay.getDelay(); the delay is reset only by a
        // later success.
        if (active) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewarded();
                }
            }, requestDelay.getDelay());
        }
        // Cleared before the posted retry runs, so the retry's loadRewarded is not blocked by this
        // request.
        isRewardedStartLoad = false;
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_REWARDED, "0"); // log first failed load
        }
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        isRewardedClosed = false;
        // Impression time; completion and close also update this stamp.
        timeStampRewarded = System.currentTimeMillis();
        String revenue = null;
        ImpressionData data = getMoPubImpressionData();
        // Impression data is passed to sendImpressionData here as well as in showRewarded, each
        // time with the current ad unit.
        if (data != null) revenue = FAdsUtils.sendImpressionData(listener, data, getAdUnitId());
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        setUpAdGroupNameFromImpressionData(data, map);
        if (!TextUtils.isEmpty(revenue)) map.put("revenue", revenue);
        // Placement and tag are those stored by the last showRewarded or setter call, with null
        // sent as an empty string.
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() == null ? "" : getAnalyticsTag());
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) map.put("creative_id", creativeId);
        FAdsUtils.writeLogs("rewarded show", map);
        if (listener != null) listener.FAdsEvent("ad_rewarded_impression", map, null);
        isRewardedStartLoad = false;
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) map.put("creative_id", creativeId);
        FAdsUtils.writeLogs("rewarded playback error", map);
        if (listener != null)  listener.FAdsEvent("ad_rewarded_failtoplay", map, null);
        // The flag is cleared first so the immediate reload can request a replacement, unless the
        // SDK still reports a cached video.
        isRewardedStartLoad = false;
        loadRewarded();
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() == null ? "" : getAnalyticsTag());
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) map.put("creative_id", creativeId);
        FAdsUtils.writeLogs("rewarded clicked", map);
        if (listener != null) listener.FAdsEvent("ad_rewarded_click",map, null);
        // A click also clears the pending-load flag.
        isRewardedStartLoad = false;
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        isRewardedClosed = true;
        // Closing ends the show, so isShowCalled is reset along with the closed flag.
        isShowCalled = false;
        timeStampRewarded = System.currentTimeMillis();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        // After this, creative ids fall back to the ad response until FadsCache holds a new
        // response id.
        FadsCache.deleteRewardedResponseId(); // clear after closed
        FAdsUtils.writeLogs("rewarded closed",map);
        if (listener != null) listener.FAdsEvent("ad_rewarded_close", map, null);
        isRewardedStartLoad = false;
        // The next load is requested 3000 ms later on the main looper; loadRewarded still checks
        // active and the pending flag then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewarded();

            }
        }, 3000);
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        // The SDK passes a set of ad units, but the event reports this instance's current ad unit.
        timeStampRewarded = System.currentTimeMillis();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", getAdUnitId());
        FAdsUtils.writeLogs("rewarded completed",map);

        if (listener != null) {
            // The event is sent before FAdsShouldReward, and neither is sent when no listener is
            // set.
            listener.FAdsEvent("ad_rewarded_shouldreward", map, null);
            listener.FAdsShouldReward();
        }
    }

    public void destroy() {
        try {
            FAdsUtils.writeLogs("rewarded try to destroyRewardedVideo ");
            // The log that follows shows whether the SDK still reports a video for the unit; any
            // exception is logged and not rethrown.
            MoPubRewardedVideoManager.destroyRewardedVideo(adUnitId);
            FAdsUtils.writeLogs("rewarded hasVideo video for adUnitId: " + MoPubRewardedVideoManager.hasVideo(adUnitId));
        } catch (Exception e) {
            FAdsUtils.writeLogs("rewarded destroy error: " + e.getLocalizedMessage());
        }
    }

    // region - MoPub Creative ID impression data
    @SuppressWarnings("ConstantConditions")
    private ImpressionData getMoPubImpressionData() {
        // Null when the SDK has no ad response; callers skip revenue and ad group name then.
        ImpressionData impressionData = null;
        AdResponse response = MoPubRewardedVideoManager.getAdResponse();
        if (response != null) impressionData = response.getImpressionData();
        return impressionData;
    }

    private void setUpAdGroupNameFromImpressionData(ImpressionData data, HashMap<String, String> map) {
        if (data != null) {
            String adgroupName = data.getAdGroupName();
            // The ad group name is added only when non-empty, so events may lack the key.
            if (!TextUtils.isEmpty(adgroupName)) map.put("adgroup_name", adgroupName);
        }
    }

    private void setUpMoPubCreativeId(HashMap<String, String> map) {
        String creativeId = getMoPubCreativeId();
        if (!TextUtils.isEmpty(creativeId)) map.put("creative_id", creativeId);
    }

    @SuppressWarnings("ConstantConditions")
    private String getMoPubCreativeId() {
        // Prefers the DSP creative id, falls back to the plain creative id when it is empty, and
        // returns null when there is no ad response.
        String creativeId = null;
        AdResponse response = MoPubRewardedVideoManager.getAdResponse();
        if (response != null) {
            creativeId = response.getDspCreativeId();
            String simpleCreativeId = response.getCreativeId();
            FAdsUtils.writeLogs("rewarded dspCreativeId: " + creativeId);
            FAdsUtils.writeLogs("rewarded creativeId: " + simpleCreativeId);
            if (TextUtils.isEmpty(creativeId)) creativeId = simpleCreativeId;
        }
        return creativeId;
    }
    // endregion

}
