// Stand-in for the Verizon Ads SDK: only the members this library calls; no ads are served.
package com.verizon.ads;

import android.util.Log;

import java.util.Map;

public class VASAds {
    private static final String TAG = "Verizon";

    private VASAds() {
    }

    public static void setPrivacyData(Map<String, Object> privacyData) {
        Log.d(TAG, "setPrivacyData: " + privacyData);
    }
}
