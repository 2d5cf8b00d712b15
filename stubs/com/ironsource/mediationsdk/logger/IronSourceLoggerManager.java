// Stand-in for the ironSource SDK: only the members this library calls; no ads are served.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public class IronSourceLoggerManager {
    private static final String TAG = "IronSource";
    private static IronSourceLoggerManager logger;

    private IronSourceLoggerManager() {
    }

    public static synchronized IronSourceLoggerManager getLogger() {
        if (logger == null) {
            logger = new IronSourceLoggerManager();
        }
        return logger;
    }

    public void setDebugLevel(int debugLevel) {
        Log.d(TAG, "setDebugLevel: " + debugLevel);
    }
}
