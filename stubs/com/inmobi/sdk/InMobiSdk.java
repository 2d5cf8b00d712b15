// Stand-in for the InMobi SDK: only the members this library calls; no ads are served.
package com.inmobi.sdk;

import android.util.Log;

import org.json.JSONObject;

public class InMobiSdk {
    private static final String TAG = "InMobi";

    public enum LogLevel {
        NONE,
        DEBUG
    }

    private InMobiSdk() {
    }

    public static void setLogLevel(LogLevel logLevel) {
        Log.d(TAG, "setLogLevel: " + logLevel);
    }

    public static void updateGDPRConsent(JSONObject consent) {
        Log.d(TAG, "updateGDPRConsent: " + consent);
    }
}
