// Stand-in for the Yandex Mobile Ads SDK: only the members this library calls; no ads are served.
package com.yandex.mobile.ads;

import android.util.Log;

public class MobileAds {
    private static final String TAG = "Yandex";

    private MobileAds() {
    }

    public static void setUserConsent(boolean userConsent) {
        Log.d(TAG, "setUserConsent: " + userConsent);
    }
}
