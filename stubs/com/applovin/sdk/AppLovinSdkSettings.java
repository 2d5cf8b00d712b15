// Stand-in for the AppLovin SDK: only the members this library calls; no ads are served.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {
    private static final String TAG = "AppLovin";

    AppLovinSdkSettings() {
    }

    public void setVerboseLogging(boolean verbose) {
        Log.d(TAG, "setVerboseLogging: " + verbose);
    }
}
