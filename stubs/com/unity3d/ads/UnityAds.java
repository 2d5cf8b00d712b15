// Stand-in for the Unity Ads SDK: only the members this library calls; no ads are served.
package com.unity3d.ads;

import android.util.Log;

public class UnityAds {
    private static final String TAG = "UnityAds";

    private UnityAds() {
    }

    public static void setDebugMode(boolean debugMode) {
        Log.d(TAG, "setDebugMode: " + debugMode);
    }
}
