/*
 * Shared Robolectric setup for the ad tests. Before each test, the static state of MoPub, its
 * rewarded manager, the impressions emitter and FAdsLogger is wiped. A resumed Activity then gets
 * a new FAds subclass and a recording listener. Tests step the main looper through idle and
 * advance to run posted and delayed work.
 */
package com.almedex.fads;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.network.ImpressionsEmitter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * An app's Activity with its own FAds subclass and a listener that records what reaches the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsTestBase {
    static final String CONFIG = "{\"adUnitBanner\":\"banner-unit\",\"adUnitInterstitial\":\"interstitial-unit\","
            + "\"adUnitRewarded\":\"rewarded-unit\"}";

    /** The app's own subclass, as an app writes it. */
    static class AppAds extends FAds {
    }

    /**
     * Records what reaches the app: event names in order, the latest parameters per event name,
     * impressions, reported banner sizes, and the reward and init counts.
     */
    static class AppListener implements FAdsListener {
        final List<String> events = new ArrayList<>();
        final Map<String, HashMap<String, String>> params = new HashMap<>();
        final List<String> impressions = new ArrayList<>();
        final List<int[]> bannerPositions = new ArrayList<>();
        View bannerView;
        int rewards;
        int initialized;
        Activity parent;

        @Override
        public void FAdsEvent(String event, HashMap<String, String> eventParams, String service) {
            events.add(event);
            // The map is copied so later edits to the module's map cannot change the record; a
            // repeated event name keeps only its latest parameters.
            params.put(event, eventParams == null ? null : new HashMap<>(eventParams));
        }

        @Override
        public Activity FAdsMoPubInitialized(String privacyLink, String vendorsLink) {
            initialized++;
            // The module gets the test's Activity back as the parent.
            return parent;
        }

        @Override
        public void FAdsBannerPosition(View banner, int widthDp, int heightDp) {
            bannerView = banner;
            bannerPositions.add(new int[]{widthDp, heightDp});
        }

        @Override
        public void onImpressionCallbackReceived(String impressionJson) {
            impressions.add(impressionJson);
        }

        @Override
        public void FAdsShouldReward() {
            rewards++;
        }

        int count(String event) {
            int n = 0;
            for (String e : events) if (e.equals(event)) n++;
            return n;
        }
    }

    ActivityController<Activity> controller;
    Activity activity;
    AppAds ads;
    AppListener listener;

    @Before
    public void setUpApp() throws Exception {
        // The stand-ins and the module keep static state, as they would for one process.
        resetStatics(MoPub.class, MoPubRewardedVideoManager.class, ImpressionsEmitter.class, FAdsLogger.class);
        // setup() carries the Activity through create, start and resume, so it is in the
        // foreground before FAds sees it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        ads = new AppAds();
        listener = new AppListener();
        listener.parent = activity;
        ads.setListener(listener);
    }

    /** initializeConfig as the app calls it, then the main looper runs MoPub's start. */
    void start(String config) {
        ads.initializeConfig(activity, config, "fads_config.json");
        // Runs the main-thread work that initializeConfig queued, so its callbacks have fired by
        // the time start returns.
        idle();
    }

    /** A start with consent granted, so the enabled formats come up. */
    void startWithConsent(String config) {
        start(config);
        ads.grantConsent(activity);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long ms) {
        // Moves the looper clock forward by ms and runs each delayed task as it comes due, so
        // successive calls add up.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) throw e;
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private static void resetStatics(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            for (Field f : type.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                Object value = f.get(null);
                if (value instanceof Collection) ((Collection) value).clear();
                else if (value instanceof Map) ((Map) value).clear();
                else if (!Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) f.set(null, null);
                else if (!Modifier.isFinal(f.getModifiers()) && f.getType() == boolean.class) f.setBoolean(null, false);
            }
        }
    }
}
