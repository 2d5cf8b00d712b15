/*
 * Robolectric tests of the banner rotation. FAds keeps two Banner views, first and second, in one
 * box under the content view; the hidden banner loads while the other shows, and they swap when
 * the show time ends. Tests move the looper clock with advance, the times below add up across
 * calls, and events are counted through the listener.
 */
package com.almedex.fads;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BannerTest extends AdsTestBase {
    /**
     * Times are in ms. A hidden banner requests 2000 after a show, a banner stays up 6000, and
     * failed loads retry after steps of 1000 and then 4000.
     */
    static final String TIMED = "{\"adUnitBanner\":\"banner-unit\",\"adUnitInterstitial\":\"interstitial-unit\","
            + "\"bannerDelayLoad\":2000,\"bannerShowTime\":6000,\"bannerRequestDelay\":[1000,4000]}";

    Banner first() throws Exception {
        return field(field(ads, "banner"), "first");
    }

    Banner second() throws Exception {
        return field(field(ads, "banner"), "second");
    }

    int requests() {
        return listener.count("ad_banner_request");
    }

    int impressions() {
        return listener.count("ad_banner_impression");
    }

    /** Which banner is on screen: 1 first, 2 second, 0 none; fails when both are. */
    int onScreen() throws Exception {
        boolean a = first().getVisibility() == View.VISIBLE, b = second().getVisibility() == View.VISIBLE;
        assertTrue("both banners visible", !(a && b));
        return a ? 1 : b ? 2 : 0;
    }

    @Test
    public void enabledBannerIsPreCachedShownAndSwappedWithTheHiddenOne() throws Exception {
        startWithConsent(TIMED);
        ads.fadsEnableBanner(activity, true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Both banners sit in one box attached to android.R.id.content, with the second banner as
        // its last child.
        ViewGroup box = (ViewGroup) first().getParent();
        assertSame(content, box.getParent());
        assertEquals(2, box.getChildCount());
        assertSame(second(), box.getChildAt(1));

        // By 400 only the first banner has requested and cached, and nothing is visible until
        // bannerShow.
        advance(400);
        assertEquals(1, requests());
        assertEquals(1, listener.count("ad_banner_cached"));
        assertEquals(0, onScreen());
        assertEquals(0, impressions());

        ads.bannerShow(activity, "menu", "home");
        assertEquals(1, onScreen());
        assertSame(first(), listener.bannerView);
        assertArrayEquals(new int[]{320, 50}, listener.bannerPositions.get(0));
        assertEquals(1, impressions());
        assertEquals("menu", listener.params.get("ad_banner_impression").get("placement"));
        assertEquals("home", listener.params.get("ad_banner_impression").get("tag"));

        // The first banner is shown at 400, so the hidden second requests 2000 later, at 2400: at
        // 2300 there is one request, at 2900 two.
        advance(1900);
        assertEquals(1, requests());
        advance(600);
        assertEquals(2, requests());
        assertEquals(2, listener.count("ad_banner_cached"));
        assertEquals(1, onScreen());

        // The 6000 show time that began at 400 ends at 6400, so the first is still up at 6300 and
        // the second has taken over with a new impression at 6500.
        advance(3400);
        assertEquals(1, impressions());
        advance(200);
        assertEquals(2, onScreen());
        assertEquals(2, impressions());

        // By 12500 the first has been reloaded while hidden and swapped back in when the second's
        // 6000 ran out at 12400.
        advance(6000);
        assertEquals(1, onScreen());
        assertEquals(3, impressions());
        assertEquals(3, requests());
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void showAskedBeforeInitAndConsentIsReplayedAtTabletOrLoadedAdSize() throws Exception {
        // No banner size exists before the config is read; the sw720dp qualifier then gives the
        // 728x90 tablet slot.
        assertNull(ads.getBannerMaxSize());
        ads.fadsEnableBanner(activity, true);
        ads.bannerShow(activity, "pl", "tg");
        start(TIMED);
        assertEquals(728, ads.getBannerMaxSize().getBannerWidthDp());
        assertEquals(90, ads.getBannerMaxSize().getBannerHeightDp());
        assertTrue(listener.bannerPositions.isEmpty());
        assertEquals(0, requests());

        // Granting consent replays the show asked before start, so the slot size is reported at
        // once and the first request goes out.
        ads.grantConsent(activity);
        assertEquals(1, listener.bannerPositions.size());
        assertArrayEquals(new int[]{728, 90}, listener.bannerPositions.get(0));
        assertEquals(1, requests());
        // The served creative is narrower than the slot.
        first().getLayoutParams().width = (int) (600 * activity.getResources().getDisplayMetrics().density);
        advance(400);
        assertEquals(1, onScreen());
        assertEquals("pl", listener.params.get("ad_banner_impression").get("placement"));

        ads.bannerShow(activity, "pl", "tg");
        assertArrayEquals(new int[]{600, 90}, listener.bannerPositions.get(1));
    }

    @Test
    public void failedLoadRetriesAfterEachRequestDelayStep() throws Exception {
        startWithConsent(TIMED);
        ads.fadsEnableBanner(activity, true);
        advance(400);
        // An empty ad unit id makes each request of the second banner fail while the first keeps
        // showing.
        second().setAdUnitId(""); // the server answers its requests with a failure
        ads.bannerShow(activity, "pl", "tg");

        // The second's 2400 request has failed by 2800, and its first retry comes between 3600 and
        // 3800.
        advance(2400);
        assertEquals(2, requests());
        assertEquals(1, listener.count("ad_banner_failed"));
        assertNotNull(listener.params.get("ad_banner_failed").get("error"));
        advance(800);
        assertEquals(2, requests());
        advance(200);
        assertEquals(3, requests());

        // That retry fails too, and the next step is 4000, so no fourth request has gone out by
        // 7900; restoring the id lets the next retry load.
        advance(4100);
        assertEquals(2, listener.count("ad_banner_failed"));
        assertEquals(3, requests());
        second().setAdUnitId("banner-unit");
        advance(400);
        assertEquals(4, requests());
        assertEquals(2, listener.count("ad_banner_cached"));
        // The first banner served its show time meanwhile, so the retried one goes on screen.
        assertEquals(2, onScreen());
        assertEquals(2, impressions());
    }

    @Test
    public void activityPauseAndHideStopTheRefreshAndDisableRemovesTheBanners() throws Exception {
        startWithConsent(TIMED);
        ads.fadsEnableBanner(activity, true);
        advance(400);
        ads.bannerShow(activity, "pl", "tg");
        ViewGroup box = (ViewGroup) first().getParent();

        // Pausing hides the shown banner and holds its timers: 10 s later there is no new request
        // or impression.
        controller.pause();
        assertEquals(0, onScreen());
        advance(10000);
        assertEquals(1, requests());
        assertEquals(1, impressions());
        // On resume the first banner comes back, and within 400 the second is loaded and swapped
        // in.
        controller.resume();
        assertEquals(1, onScreen());
        advance(400);
        assertEquals(2, onScreen());
        assertEquals(2, impressions());

        ads.bannerHide();
        assertEquals(0, onScreen());
        advance(20000);
        assertEquals(2, requests());
        assertEquals(2, impressions());

        // Disabling detaches and empties the box, and afterwards no event of any kind reaches the
        // listener.
        int events = listener.events.size();
        ads.fadsEnableBanner(activity, false);
        assertNull(box.getParent());
        assertEquals(0, box.getChildCount());
        advance(20000);
        assertEquals(2, requests());
        assertEquals(events, listener.events.size());
    }

    @Test
    public void fullScreenAdHidesTheBannerUntilTheAppIsBack() throws Exception {
        startWithConsent(TIMED);
        ads.fadsEnableBanner(activity, true);
        ads.fadsEnableInterstitial(activity, true);
        ads.bannerShow(activity, "pl", "tg");
        advance(2000);
        assertEquals(FadsCommonKeys.READY_STATE_LOADED, ads.isInterstitialReady());
        assertEquals(1, onScreen());

        // Showing the interstitial hides the banner at once; the pause that follows keeps it
        // hidden, with no refresh for 10 s.
        ads.interstitialShow("p", "t");
        assertEquals(0, onScreen());
        controller.pause(); // the ad's own activity covers the app
        advance(10000);
        assertEquals(0, onScreen());
        assertEquals(1, requests());
        assertEquals(1, impressions());

        controller.resume(); // the ad is closed
        assertEquals(1, onScreen());
        advance(400);
        assertEquals(2, onScreen());
        assertEquals(2, impressions());
    }

    @Test
    public void rotationGoesOnAfterAPauseWhileTheHiddenBannerIsLoaded() throws Exception {
        startWithConsent(TIMED);
        ads.fadsEnableBanner(activity, true);
        advance(400);
        ads.bannerShow(activity, "pl", "tg");
        advance(2500);
        assertEquals(2, listener.count("ad_banner_cached"));
        controller.pause();
        controller.resume();

        advance(17000); // second on at 6.4 s, first again at 12.4 s, second again at 18.4 s
        assertEquals(4, requests());
        assertEquals(4, impressions());
        assertEquals(2, onScreen());
    }

    @Test
    public void bannerComesBackWhenAFullScreenShowFails() throws Exception {
        startWithConsent(TIMED);
        ads.fadsEnableBanner(activity, true);
        ads.fadsEnableInterstitial(activity, true);
        ads.bannerShow(activity, "pl", "tg");
        advance(2000);
        // No pause follows this show, so within 3500 the listener gets ad_interstitial_failtoshow
        // and the banner is visible again.
        ads.interstitialShow("p", "t");
        assertEquals(0, onScreen());
        advance(3500); // no activity pause came: the show failed
        assertEquals(1, listener.count("ad_interstitial_failtoshow"));
        assertEquals(1, onScreen());
    }

    @Test
    public void precacheDelaysFollowTheirRules() throws Exception {
        startWithConsent(TIMED);
        ads.setPrecacheDelays(0.1f, 6.5f); // 0.1 s or less: 5 s load delay
        ads.fadsEnableBanner(activity, true);
        advance(400);
        ads.bannerShow(activity, "pl", "tg");
        // The banner is shown at 400 with a 5 s load delay, so the second requests at 5400 (one
        // request at 5300, two at 5800), and the 6.5 s show time swaps the banners at 6900.
        advance(4900);
        assertEquals(1, requests());
        advance(500);
        assertEquals(2, requests());
        advance(1000);
        assertEquals(1, impressions());
        advance(200);
        assertEquals(2, impressions());

        ads.setPrecacheDelays(7f, 5f); // a show time of 5 s or less forces 15 s
        assertEquals(15000, first().getTimeLoad());
        assertEquals(5000, second().getTimeShow());
        // Values above both limits pass through as 2500 and 10000 ms and reach both banners, as
        // checked on the second's load time and the first's show time.
        ads.setPrecacheDelays(2.5f, 10f);
        assertEquals(2500, second().getTimeLoad());
        assertEquals(10000, first().getTimeShow());
    }
}
