// Stand-in for the Ogury SDK: only the members this library calls; no ads are served.
package com.ogury.sdk;

import android.util.Log;

public class Ogury {
    private static final String TAG = "Ogury";

    private Ogury() {
    }

    public static void start(OguryConfiguration configuration) {
        Log.d(TAG, "start assetKey: " + (configuration == null ? null : configuration.getAssetKey()));
    }
}
