/*
 * Exercises interstitial and rewarded ads through AppAds' public calls, with the activity
 * controller standing in for an ad covering the app and the app coming back. Time is moved only by
 * advancing the looper clock. nextAfter pins each request to its exact millisecond, so every delay
 * and retry step is checked to 1 ms. Results are read from listener event counts and params, the
 * ready-state constants, private fields, and the FAds log line that carries the line-item
 * keywords.
 */
package com.almedex.fads;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;

import static com.almedex.fads.FadsCommonKeys.READY_STATE_LOADED;
import static com.almedex.fads.FadsCommonKeys.READY_STATE_NOT_CACHED;
import static com.almedex.fads.FadsCommonKeys.READY_STATE_NOT_ENABLED;
import static com.almedex.fads.FadsCommonKeys.READY_STATE_SKIP_BY_DELAY;
import static com.almedex.fads.FadsCommonKeys.READY_STATE_SKIP_BY_REWARDED_DELAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Interstitial and rewarded ads from the app's calls. The module is instrumented so that its
 * System.currentTimeMillis reads the looper clock, which its delays and timings are measured on.
 */
@Config(instrumentedPackages = "com.almedex.")
public class FullscreenAdsTest extends AdsTestBase {
    /**
     * This is the rewarded ad unit in CONFIG. It is expected in the request params and is used as
     * the id when the video is closed.
     */
    static final String REWARDED = "rewarded-unit";
    /**
     * The leading comma lets startAds splice these keys in just before CONFIG's closing brace.
     */
    static final String AMAZON = ",\"amazonAppKey\":\"app-key\",\"amazonInterstitialSlotUUID\":\"slot-1\"";
    /**
     * The prefix of the FAds log line whose parenthesised part holds the keywords sent with the
     * interstitial request.
     */
    static final String LINE_ITEM = "interstitial loaded (lineitem = ";

    @Before
    public void wallClock() {
        // A device's wall clock is far past 0; the looper clock starts near it.
        advance(60_000);
    }

    /** CONFIG with extra keys, logs on, after init and consent. */
    private void startAds(String extraKeys) {
        // Logging must be on for lastLineItem to find the FAds line-item lines.
        ads.setLog(true);
        // Drops CONFIG's last character, its closing brace, so extraKeys must be empty or begin
        // with a comma.
        startWithConsent(CONFIG.substring(0, CONFIG.length() - 1) + extraKeys + "}");
    }

    private Interstitial interstitial() throws Exception {
        return field(ads, "mInterstitial");
    }

    private RewardedVideo rewarded() throws Exception {
        return field(ads, "rewardedVideo");
    }

    /** A full-screen ad on screen covers the app's activity. */
    private void covered() {
        controller.pause();
    }

    /** The user closes the ad and the app's activity comes back. */
    private void dismissInterstitial() throws Exception {
        // The ad's dismissal callback runs before the activity resumes, matching the order in
        // which a closing ad returns control to the app.
        Interstitial it = interstitial();
        it.onInterstitialDismissed(it);
        controller.resume();
    }

    private void closeRewarded() throws Exception {
        rewarded().onRewardedVideoClosed(REWARDED);
        controller.resume();
    }

    /** The SDK answers the interstitial request in flight with NO_FILL instead of an ad. */
    private void noFill() throws Exception {
        Interstitial it = interstitial();
        ((Handler) field(it, "mHandler")).removeCallbacksAndMessages(null);
        it.onInterstitialFailed(it, MoPubErrorCode.NO_FILL);
    }

    /** The next event of this name comes exactly ms from now. */
    private void nextAfter(String event, long ms) {
        // With ms = 1000: after 999 ms the count is unchanged, and after 1 more ms it has grown by
        // exactly one. The event is neither early nor late.
        int before = listener.count(event);
        advance(ms - 1);
        assertEquals(before, listener.count(event));
        advance(1);
        assertEquals(before + 1, listener.count(event));
    }

    private String lastLineItem() {
        // Keeps the text between the prefix and the first ')' of the latest matching line. It
        // returns null if there is no such line, and "" when no keywords were sent.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FAds"))
            if (item.msg.startsWith(LINE_ITEM))
                last = item.msg.substring(LINE_ITEM.length(), item.msg.indexOf(')'));
        return last;
    }

    private void foreground(boolean on) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        // The process list gets a single entry for this pid, either foreground or cached. That is
        // what the module's foreground check sees.
        info.importance = on ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    @Test
    public void interstitialLoadsASecondAfterEnableShowsAndLoadsTheNextAfterDismissal() throws Exception {
        startAds("");
        ads.fadsEnableInterstitial(activity, true);
        // The request comes exactly 1000 ms after enable, and the ad is cached 300 ms after that.
        nextAfter("ad_interstitial_request", 1000);
        advance(300);
        assertEquals(1, listener.count("ad_interstitial_cached"));
        assertEquals(READY_STATE_LOADED, ads.isInterstitialReady());

        ads.interstitialShow("level_end", "boss");
        covered();
        assertEquals("level_end", listener.params.get("ad_interstitial_show").get("placement"));
        HashMap<String, String> impression = listener.params.get("ad_interstitial_impression");
        assertEquals("level_end", impression.get("placement"));
        assertEquals("boss", impression.get("tag"));

        dismissInterstitial();
        assertEquals(1, listener.count("ad_interstitial_close"));
        nextAfter("ad_interstitial_request", 1000);
        advance(300);
        assertEquals(2, listener.count("ad_interstitial_cached"));
    }

    @Test
    public void interstitialWaitsForTheForeground() throws Exception {
        startAds("");
        controller.pause();
        foreground(false);
        ads.fadsEnableInterstitial(activity, true);
        // While the app is paused and in the background, 5 s pass with no request at all.
        advance(5000);
        assertEquals(0, listener.count("ad_interstitial_request"));

        foreground(true);
        controller.resume();
        nextAfter("ad_interstitial_request", 1000);
        advance(300);

        foreground(false);
        // Showing while the process is in the background emits no show event, even though an ad is
        // loaded.
        ads.interstitialShow("p", "t");
        assertEquals(0, listener.count("ad_interstitial_show"));
    }

    @Test
    public void amazonBidKeywordsGoWithTheRequestAtMostOncePerLimit() throws Exception {
        // amazonLimitRequest is 10000, so an Amazon bid is fetched at most once per 10 s window.
        startAds(AMAZON + ",\"amazonLimitRequest\":10000");
        ads.fadsEnableInterstitial(activity, true);
        advance(1300);
        assertEquals("mopub amzn_b=slot-1, amzn_h=interstitial", lastLineItem());

        ads.interstitialShow("p", "t");
        covered();
        dismissInterstitial();
        advance(1300);
        assertEquals(2, listener.count("ad_interstitial_cached"));
        // The reload comes only about 1.3 s after the first bid, inside the 10 s window, so no
        // Amazon keywords are sent and no second Amazon success is counted.
        assertEquals("", lastLineItem());
        assertEquals(1, listener.count("ad_interstitial_amazon_success"));

        // Once 10 s have passed, the next load fetches a bid again and its keywords return.
        advance(10_000);
        ads.interstitialShow("p", "t");
        covered();
        dismissInterstitial();
        advance(1300);
        assertEquals("mopub amzn_b=slot-1, amzn_h=interstitial", lastLineItem());
        assertEquals(2, listener.count("ad_interstitial_amazon_success"));
    }

    @Test
    public void amazonVideoSlotKeywordsBecomeAmznVid() {
        // With amazonIsStatic false, the slot is sent as amzn_vid along with an amzn_h size,
        // instead of amzn_b.
        startAds(AMAZON + ",\"amazonIsStatic\":false");
        ads.fadsEnableInterstitial(activity, true);
        advance(1300);
        assertEquals("mopub amzn_h=480x320, amzn_vid=slot-1", lastLineItem());
    }

    @Test
    public void rewardedLoadsShowsRewardsAndLoadsAgainThreeSecondsAfterClose() throws Exception {
        startAds("");
        ads.fadsEnableRewarded(activity, true);
        // The rewarded request goes out at enable with no wait, unlike the interstitial's 1000 ms,
        // yet it is not cached yet.
        assertEquals(REWARDED, listener.params.get("ad_rewarded_request").get("adUnit"));
        assertEquals(READY_STATE_NOT_CACHED, ads.isRewardedReady());
        advance(1000);
        assertEquals(1, listener.count("ad_rewarded_request"));
        assertEquals(1, listener.count("ad_rewarded_cached"));
        assertEquals(READY_STATE_LOADED, ads.isRewardedReady());

        ads.rewardedShow("shop", "coins");
        covered();
        assertEquals("shop", listener.params.get("ad_rewarded_show").get("placement"));
        assertEquals("coins", listener.params.get("ad_rewarded_impression").get("tag"));
        assertEquals(1, listener.count("ad_rewarded_shouldreward"));
        assertEquals(1, listener.rewards);
        // Showing spends the cached video, so the state is NOT_CACHED again while the ad is on
        // screen.
        assertEquals(READY_STATE_NOT_CACHED, ads.isRewardedReady());

        closeRewarded();
        assertEquals(1, listener.count("ad_rewarded_close"));
        nextAfter("ad_rewarded_request", 3000);
        advance(300);
        assertEquals(READY_STATE_LOADED, ads.isRewardedReady());
    }

    @Test
    public void interstitialReadyStateFollowsEnableLoadAndBothDelays() throws Exception {
        assertEquals(READY_STATE_NOT_ENABLED, ads.isInterstitialReady());
        startAds("");
        // Setting the delays does not enable the format; only fadsEnableInterstitial does.
        ads.setInterstitialDelays(5, 3);
        assertEquals(READY_STATE_NOT_ENABLED, ads.isInterstitialReady());
        ads.fadsEnableInterstitial(activity, true);
        assertEquals(READY_STATE_NOT_CACHED, ads.isInterstitialReady());
        advance(1300);
        assertEquals(READY_STATE_LOADED, ads.isInterstitialReady());

        ads.interstitialShow("p", "t");
        covered();
        dismissInterstitial();
        advance(1300);
        // Show and dismiss happen at the same instant. The 5 s delay therefore runs from there:
        // 1300 + 3700 = 5000 ms, and at that point the interstitial is LOADED.
        assertEquals(READY_STATE_SKIP_BY_DELAY, ads.isInterstitialReady());
        advance(3700);
        assertEquals(READY_STATE_LOADED, ads.isInterstitialReady());

        ads.fadsEnableRewarded(activity, true);
        advance(1000);
        ads.rewardedShow("p", "t");
        covered();
        // While a rewarded video is on screen, the interstitial reports the rewarded skip state.
        advance(3000);
        assertEquals(READY_STATE_SKIP_BY_REWARDED_DELAY, ads.isInterstitialReady());
        closeRewarded();
        // The 3 s rewarded delay runs from the close. At 2999 ms it still blocks; at 3000 ms the
        // interstitial is ready.
        advance(2999);
        assertEquals(READY_STATE_SKIP_BY_REWARDED_DELAY, ads.isInterstitialReady());
        advance(1);
        assertEquals(READY_STATE_LOADED, ads.isInterstitialReady());
    }

    @Test
    public void failedInterstitialLoadRetriesAfterTheRequestDelaySteps() throws Exception {
        // The retry waits come from interstitialRequestDelay, in milliseconds.
        startAds(",\"interstitialRequestDelay\":[2000,5000]");
        ads.fadsEnableInterstitial(activity, true);
        advance(1000);
        noFill();
        assertEquals(1, listener.count("ad_interstitial_failed"));
        nextAfter("ad_interstitial_request", 2000);
        noFill();
        // The second failure uses 5000 ms, and every later failure stays on the last step, 5000
        // ms.
        nextAfter("ad_interstitial_request", 5000);
        noFill();
        nextAfter("ad_interstitial_request", 5000);
        advance(300);
        assertEquals(1, listener.count("ad_interstitial_cached"));

        // after a fill the steps start over
        ads.interstitialShow("p", "t");
        covered();
        dismissInterstitial();
        advance(1000);
        noFill();
        // After a fill the steps start again from 2000 ms.
        nextAfter("ad_interstitial_request", 2000);
    }

    @Test
    public void onlyOneFullScreenAdIsShownAtATime() throws Exception {
        startAds("");
        ads.fadsEnableInterstitial(activity, true);
        ads.fadsEnableRewarded(activity, true);
        advance(1300);

        ads.interstitialShow("p", "t");
        covered();
        // The interstitial is covering the app, so this rewarded show is refused and its cached
        // video is kept.
        ads.rewardedShow("p", "t");
        assertEquals(0, listener.count("ad_rewarded_show"));
        assertEquals(READY_STATE_LOADED, ads.isRewardedReady());

        dismissInterstitial();
        advance(1300);
        ads.rewardedShow("p", "t");
        covered();
        assertEquals(1, listener.count("ad_rewarded_show"));
        // A rewarded video is on screen, so this interstitial show is refused. It succeeds only
        // after the video is closed.
        ads.interstitialShow("p", "t");
        assertEquals(1, listener.count("ad_interstitial_show"));

        closeRewarded();
        ads.interstitialShow("p", "t");
        assertEquals(2, listener.count("ad_interstitial_show"));
    }

    @Test
    public void showWithoutPauseWithinThreeAndAHalfSecondsFailsAndRebuildsTheFormat() throws Exception {
        startAds("");
        ads.fadsEnableInterstitial(activity, true);
        ads.fadsEnableRewarded(activity, true);
        advance(1300);

        Interstitial first = interstitial();
        ads.interstitialShow("p", "t");
        covered();
        dismissInterstitial();
        // After a real show in which the activity paused, 3500 ms pass with no failure and the
        // same object is kept.
        advance(3500);
        assertEquals(0, listener.count("ad_interstitial_failtoshow"));
        assertSame(first, interstitial());

        // This show is never followed by a pause. Exactly 3500 ms later it is reported as failed
        // to show, the interstitial is replaced by a new object, and that object requests again
        // after 1000 ms.
        ads.interstitialShow("p", "t");
        advance(3499);
        assertEquals(0, listener.count("ad_interstitial_failtoshow"));
        advance(1);
        assertEquals(1, listener.count("ad_interstitial_failtoshow"));
        assertNotSame(first, interstitial());
        nextAfter("ad_interstitial_request", 1000);
        advance(300);
        assertEquals(READY_STATE_LOADED, ads.isInterstitialReady());

        RewardedVideo rewarded = rewarded();
        ads.rewardedShow("p", "t");
        // The rewarded format fails the same way after 3500 ms. Its replacement's request is the
        // second one counted.
        advance(3500);
        assertEquals(1, listener.count("ad_rewarded_failtoshow"));
        assertNotSame(rewarded, rewarded());
        assertEquals(2, listener.count("ad_rewarded_request"));
    }

    @Test
    public void loadSlowerThanTheLongWaterfallThresholdSendsTheWaterfallEvent() {
        // The thresholds are in seconds. The 300 ms load gives time "0.3", which is above 0.25, so
        // each format sends its waterfall event.
        startAds(",\"interstitialLongWaterfall\":0.25,\"rewardedLongWaterfall\":0.25");
        ads.fadsEnableInterstitial(activity, true);
        ads.fadsEnableRewarded(activity, true);
        advance(1300);
        for (String event : new String[]{"ad_interstitial_waterfall", "ad_rewarded_waterfall"}) {
            HashMap<String, String> detail = listener.params.get(event);
            assertEquals(event, "true", detail.get("success"));
            assertEquals(event, "0.3", detail.get("time"));
        }
    }

    @Test
    public void waterfallThresholdOfZeroOrAboveTheLoadTimeSendsNoEvent() {
        // A threshold of 0 sends no event, and so does 0.35, because the 0.3 s load stays below
        // it.
        startAds(",\"interstitialLongWaterfall\":0,\"rewardedLongWaterfall\":0.35");
        ads.fadsEnableInterstitial(activity, true);
        ads.fadsEnableRewarded(activity, true);
        advance(1300);
        assertEquals(1, listener.count("ad_interstitial_cached"));
        assertEquals(1, listener.count("ad_rewarded_cached"));
        assertEquals(0, listener.count("ad_interstitial_waterfall"));
        assertEquals(0, listener.count("ad_rewarded_waterfall"));
    }
}
