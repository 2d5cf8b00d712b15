/*
 * Covers AppAds' start-up and its tie to the activity. Start parses the config into FAdsParams,
 * caches the text to a file, hands MoPub's privacy links to the listener, and records each step in
 * the JSON returned by getLogStackTrace. Start is also checked when there is no activity or no
 * listener, and when the remote text is empty or broken and the cached file is used instead. The
 * remaining tests cover impression-listener registration, log switches, lifecycle callbacks that
 * follow only the ads activity, and crash reporting, which depends on a "fads_running" pref that
 * is set while that activity runs.
 */
package com.almedex.fads;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.mopub.common.MoPub;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionsEmitter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartLoggingLifecycleTest extends AdsTestBase {

    /**
     * Keeps the two links and then defers to the parent class, so the activity is still returned
     * to the module.
     */
    static class LinkListener extends AppListener {
        String privacy, vendors;

        @Override
        public Activity FAdsMoPubInitialized(String privacyLink, String vendorsLink) {
            privacy = privacyLink;
            vendors = vendorsLink;
            return super.FAdsMoPubInitialized(privacyLink, vendorsLink);
        }
    }

    static void awaitBackground() throws Exception {
        // Queues a no-op on the module's background runner and fails if that task has not run
        // within 5 s. Tests call it so that background file writes have finished before they are
        // read.
        final CountDownLatch done = new CountDownLatch(1);
        FadsTasksManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text)) return true;
        return false;
    }

    JSONObject stack() throws Exception {
        return new JSONObject(ads.getLogStackTrace());
    }

    boolean running(Activity a) {
        // The flag sits in the module's own prefs. It is set while the ads activity runs and
        // removed when that activity is destroyed.
        return a.getSharedPreferences(FAdsUtils.PREFS_NAME, 0).contains("fads_running");
    }

    AppAds newAds(Activity parent) {
        AppAds other = new AppAds();
        // The shared listener field is replaced, so event counts checked afterwards start again
        // from zero.
        listener = new AppListener();
        listener.parent = parent;
        other.setListener(listener);
        return other;
    }

    void showInterstitial() {
        startWithConsent(CONFIG);
        ads.fadsEnableInterstitial(activity, true);
        // The 1300 ms covers the interstitial's 1000 ms wait before its request plus its load.
        advance(1300);
        ads.interstitialShow("p", "t");
        idle();
    }

    @Test
    public void startFillsParamsCachesConfigHandsLinksAndLogsStates() throws Exception {
        LinkListener links = new LinkListener();
        links.parent = activity;
        ads.setListener(links);
        String config = "{\"adUnitInterstitial\":\"int-unit\",\"delayInterstitial\":2500,"
                + "\"interstitialRequestDelay\":[1000,5000],\"interstitialBidders\":{\"amazon\":{\"slot\":\"s1\"}}}";
        start(config);
        awaitBackground();

        // The config text is parsed into typed fields: 2500 stays a long delay, the JSON array
        // becomes a long[], and the bidders object becomes a nested map.
        FAds.FAdsParams params = field(ads, "fAdsParams");
        assertEquals("int-unit", params.adUnitInterstitial);
        assertEquals(2500, params.delayInterstitial);
        assertArrayEquals(new long[]{1000, 5000}, params.interstitialRequestDelay);
        assertEquals("s1", params.getInterstitialBidders().get("amazon").get("slot"));
        // The remote text is cached to the file unchanged.
        assertEquals(config, FAdsUtils.readFromFile(activity));

        assertEquals("https://privacy.example/policy", links.privacy);
        assertEquals("https://privacy.example/vendors", links.vendors);

        JSONObject stack = stack();
        assertEquals("remote", stack.getString("INITIALIZATION_CONFIG"));
        assertEquals("1", stack.getString("INITIALIZATION_MOPUB"));
        assertEquals("waiting", stack.getString("WAITING_CONSENT"));
    }

    @Test
    public void startStopsWhenTheAppGivesNoActivityOrNoListener() throws Exception {
        listener.parent = null;
        // With no parent activity, start stops early. It registers no callbacks, sets no running
        // flag and writes no GDPR key.
        start(CONFIG);
        assertEquals(1, listener.count("fads_error_activity_null"));
        assertEquals("mp_er_activty", stack().getString("INITIALIZATION_MOPUB"));
        assertFalse(stack().has("WAITING_CONSENT"));
        assertNull(field(ads, "lifecycleCallback"));
        assertNull(field(ads, "mImpressionListener"));
        assertFalse(running(activity));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("IABConsent_SubjectToGDPR"));

        AppAds silent = new AppAds();
        // This object has no listener. stack() reads ads rather than silent, yet it shows silent's
        // error, so the state log is shared between objects.
        silent.initializeConfig(activity, CONFIG, "fads_config.json");
        idle();
        assertEquals("mp_er_listener", stack().getString("INITIALIZATION_MOPUB"));
        assertNull(field(silent, "lifecycleCallback"));
        assertFalse(running(activity));
    }

    @Test
    @Config(qualifiers = "de-rDE") // a comma locale: the revenue keeps its dot
    public void shownAdImpressionReachesTheAppWithRevenueEvent() {
        showInterstitial();
        assertEquals(1, listener.impressions.size());
        assertTrue(listener.impressions.get(0).contains("interstitial-unit"));
        assertEquals(1, listener.count("ad_imp_interstitial_impression"));
        assertEquals("0.001500", listener.params.get("ad_imp_interstitial_impression").get("publisher_revenue"));
    }

    @Test
    public void impressionListenerIsRegisteredOnceSkipsEmptyDataAndGoesOnDestroy() {
        start(CONFIG);
        // Start runs twice, yet one impression reaches the app once, so the impression listener is
        // registered only once.
        start(CONFIG);
        AdResponse response = new AdResponse("x", "rewarded-unit", "Rewarded Video", null);
        ImpressionsEmitter.send("rewarded-unit", response.getImpressionData());
        assertEquals(1, listener.impressions.size());
        assertEquals("0.001500", listener.params.get("ad_imp_rewardedvideo_impression").get("publisher_revenue"));

        // Null impression data is dropped without calling the app.
        ImpressionsEmitter.send("rewarded-unit", null);
        assertEquals(1, listener.impressions.size());

        // Destroying the ads activity unregisters the listener, so later impressions are ignored.
        controller.pause().stop().destroy();
        ImpressionsEmitter.send("rewarded-unit", response.getImpressionData());
        assertEquals(1, listener.impressions.size());
    }

    @Test
    public void setLogTurnsModuleAndSdkLogsOnWhileForcedLogsAlwaysPrint() {
        start(CONFIG);
        assertFalse(ads.isLogEnabled());
        FAdsUtils.writeLogs("probe off");
        // Forced logs are printed even while logging is off.
        FAdsUtils.writeLogsForce("forced");
        assertFalse(logged("FAds", "probe off"));
        assertTrue(logged("FAds", "forced"));

        // setLog also switches the ad SDKs' debug logging, which shows in their log lines below.
        ads.setLog(true);
        assertTrue(ads.isLogEnabled());
        FAdsUtils.writeLogs("probe on");
        assertTrue(logged("FAds", "probe on"));
        assertTrue(logged("MoPub", "setLogLevel DEBUG"));
        assertTrue(logged("InMobi", "setLogLevel: DEBUG"));
        assertTrue(logged("UnityAds", "setDebugMode: true"));
        assertTrue(logged("HyprMX", "enableDebugLogs: true"));
    }

    @Test
    public void lifecycleOfTheAdsActivityReachesTheAdsAndItsEndDestroysThem() throws Exception {
        startWithConsent(CONFIG);
        ads.fadsEnableBanner(activity, true);
        ads.fadsEnableInterstitial(activity, true);
        PreCachedBanner banner = field(ads, "banner");
        Interstitial interstitial = field(ads, "mInterstitial");
        assertNotNull(banner);
        assertTrue((Boolean) field(interstitial, "active"));

        // Pause reaches the banner, while stop, not pause, marks the interstitial inactive.
        // restart and resume undo both.
        controller.pause();
        assertTrue(banner.isBannerInPause());
        controller.stop();
        assertFalse((Boolean) field(interstitial, "active"));
        controller.restart().resume();
        assertFalse(banner.isBannerInPause());
        assertTrue((Boolean) field(interstitial, "active"));

        Object callback = field(ads, "lifecycleCallback");
        assertTrue(running(activity));
        controller.pause().stop().destroy();
        assertNull(field(ads, "banner"));
        assertNull(field(ads, "mInterstitial"));
        assertFalse(running(activity));
        assertNull(field(ads, "lifecycleCallback"));
        // Destroy also removes the callback from the Application's own lifecycle list, not just
        // from the AppAds field.
        assertFalse(((List<?>) field(activity.getApplication(), "mActivityLifecycleCallbacks")).contains(callback));
    }

    @Test
    public void otherActivitiesNeitherDriveNorEndTheAds() throws Exception {
        startWithConsent(CONFIG);
        ads.fadsEnableInterstitial(activity, true);
        Interstitial interstitial = field(ads, "mInterstitial");

        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        // An unrelated activity going through its full lifecycle leaves the interstitial active
        // and the callback in place.
        other.pause().stop().destroy();
        assertTrue((Boolean) field(interstitial, "active"));
        assertEquals(interstitial, field(ads, "mInterstitial"));
        assertNotNull(field(ads, "lifecycleCallback"));
    }

    @Test
    public void crashIsReportedOnlyAfterARunThatNeverReachedOnDestroy() {
        startWithConsent(CONFIG);
        assertEquals(0, listener.count("app_user_crash"));

        // The first run never reached onDestroy, so its running flag is still set. A new object
        // starting with that activity reports one crash.
        ads = newAds(activity);
        start(CONFIG);
        assertEquals(1, listener.count("app_user_crash"));
        // A second start of the same object does not report the crash again.
        start(CONFIG);
        assertEquals(1, listener.count("app_user_crash"));

        // Destroy clears the flag, so a new activity and a new object report no crash.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        ads = newAds(activity);
        start(CONFIG);
        assertEquals(0, listener.count("app_user_crash"));
    }

    @Test
    public void configIsTakenFromRemoteTextElseFromCacheAndBrokenTextStopsTheStart() throws Exception {
        // Remote text that is not valid JSON stops the start before MoPub initialises, and nothing
        // is cached.
        start("{\"adUnitBanner\":");
        awaitBackground();
        assertTrue(logged("FAds", "Default config file corrupted"));
        assertEquals("defconf_corrupted", stack().getString("INITIALIZATION_CONFIG"));
        assertFalse(MoPub.isSdkInitialized());
        assertEquals("", FAdsUtils.readFromFile(activity));

        // Empty remote text with no cached file fails the same way.
        start("");
        assertEquals("defconf_corrupted", stack().getString("INITIALIZATION_CONFIG"));
        assertFalse(MoPub.isSdkInitialized());

        String cached = "{\"adUnitInterstitial\":\"cached-unit\"}";
        FAdsUtils.writeToFile(activity, cached, "fads_config.json");
        // The wait lets the cached text be in place before start falls back to it.
        awaitBackground();
        start("");
        awaitBackground();
        assertEquals("cache", stack().getString("INITIALIZATION_CONFIG"));
        assertTrue(MoPub.isSdkInitialized());
        assertEquals(1, listener.initialized);
        assertEquals("cached-unit", ((FAds.FAdsParams) field(ads, "fAdsParams")).adUnitInterstitial);
        assertEquals(cached, FAdsUtils.readFromFile(activity));

        // Valid remote text takes precedence over the cache and overwrites the cached file.
        start(CONFIG);
        awaitBackground();
        assertEquals("remote", stack().getString("INITIALIZATION_CONFIG"));
        assertEquals("interstitial-unit", ((FAds.FAdsParams) field(ads, "fAdsParams")).adUnitInterstitial);
        assertEquals(CONFIG, FAdsUtils.readFromFile(activity));
    }
}
