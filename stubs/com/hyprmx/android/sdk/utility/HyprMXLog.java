// Stand-in for the HyprMX SDK: only the members this library calls; no ads are served.
package com.hyprmx.android.sdk.utility;

import android.util.Log;

public class HyprMXLog {
    private static final String TAG = "HyprMX";

    private HyprMXLog() {
    }

    public static void enableDebugLogs(boolean enable) {
        Log.d(TAG, "enableDebugLogs: " + enable);
    }
}
