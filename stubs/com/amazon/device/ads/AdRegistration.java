// Stand-in for the Amazon publisher ads SDK: only the members this library calls; no ads are served.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AdRegistration {
    private static final String TAG = "Amazon";
    private static AdRegistration instance;
    private static String appKey;

    public enum CMPFlavor {
        MOPUB_CMP
    }

    public enum ConsentStatus {
        EXPLICIT_YES,
        EXPLICIT_NO
    }

    private AdRegistration() {
    }

    /**
     * Records the app key; the context is not kept.
     */
    public static synchronized AdRegistration getInstance(String key, Context context) {
        // This stub only records the key and logs, ignoring the context, whereas Amazon's
        // getInstance also starts the SDK with that context.
        appKey = key;
        if (instance == null) {
            instance = new AdRegistration();
        }
        Log.d(TAG, "getInstance appKey: " + appKey);
        return instance;
    }

    public static void enableLogging(boolean enable) {
        Log.d(TAG, "enableLogging: " + enable);
    }

    public static void enableTesting(boolean enable) {
        Log.d(TAG, "enableTesting: " + enable);
    }

    public static void useGeoLocation(boolean enable) {
        Log.d(TAG, "useGeoLocation: " + enable);
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        Log.d(TAG, "setMRAIDPolicy: " + policy);
    }

    public static void setCMPFlavor(CMPFlavor flavor) {
        Log.d(TAG, "setCMPFlavor: " + flavor);
    }

    public static void setConsentStatus(ConsentStatus status) {
        Log.d(TAG, "setConsentStatus: " + status);
    }
}
