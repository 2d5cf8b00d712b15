// Part of the MoPub SDK stand-in: answers the stand-in's ad requests on the main looper, after a
// short latency. A request fills once the SDK is initialized and names an ad unit, else it fails.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;

class StandInAdServer {
    static final long LATENCY_MS = 300;

    static boolean fills(String adUnitId) {
        return MoPub.isSdkInitialized() && adUnitId != null && !adUnitId.isEmpty();
    }

    static MoPubErrorCode error(String adUnitId) {
        return MoPub.isSdkInitialized() ? MoPubErrorCode.MISSING_AD_UNIT_ID : MoPubErrorCode.NOT_INITIALIZED;
    }

    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
