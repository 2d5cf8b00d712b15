package com.almedex.fads;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

/**
 * Implemented by the app: receives the module's events and callbacks.
 */
public interface FAdsListener {

    /**
     * An analytics event; service names the service it is meant for (e.g. FAdsService.FIREBASE), or null.
     */
    void FAdsEvent(String event, HashMap<String, String> params, String service);

    /**
     * MoPub finished initializing; returns the activity the module keeps working with.
     */
    Activity FAdsMoPubInitialized(String privacyLink, String vendorsLink);

    void FAdsBannerPosition(View banner, int widthDp, int heightDp);

    void onImpressionCallbackReceived(String impressionJson);

    void FAdsShouldReward();
}
