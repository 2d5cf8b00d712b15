// Stand-in for the Fyber (Inneractive) SDK: only the members this library calls; no ads are served.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.util.Log;

public class InneractiveAdManager {
    private static final String TAG = "Inneractive";

    private InneractiveAdManager() {
    }

    public static void setLogLevel(int level) {
        Log.d(TAG, "setLogLevel: " + level);
    }

    public static void initialize(Context context, String appId) {
        Log.d(TAG, "initialize appId: " + appId);
    }

    public static void setGdprConsentString(String consentString) {
        Log.d(TAG, "setGdprConsentString: " + consentString);
    }

    public static void setGdprConsent(boolean consent) {
        Log.d(TAG, "setGdprConsent: " + consent);
    }

    public static void destroy() {
        Log.d(TAG, "destroy");
    }
}
