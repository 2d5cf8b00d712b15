// Stand-in for the myTarget SDK: only the members this library calls; no ads are served.
package com.my.target.common;

import android.util.Log;

public class MyTargetPrivacy {
    private static final String TAG = "MyTarget";

    private MyTargetPrivacy() {
    }

    public static void setUserConsent(boolean userConsent) {
        Log.d(TAG, "setUserConsent: " + userConsent);
    }
}
