// Stand-in for the AdColony SDK: only the members this library calls; no ads are served.
package com.adcolony.sdk;

import android.util.Log;

public class AdColony {
    private static final String TAG = "AdColony";

    private AdColony() {
    }

    public static void setAppOptions(AdColonyAppOptions options) {
        Log.d(TAG, "setAppOptions: " + options);
    }
}
