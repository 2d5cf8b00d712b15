// Stand-in for the Facebook Audience Network SDK: only the members this library calls; no ads are served.
package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

public class AdSettings {
    private static final String TAG = "Facebook";

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        Log.d(TAG, "setDataProcessingOptions: " + Arrays.toString(options));
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        Log.d(TAG, "setDataProcessingOptions: " + Arrays.toString(options)
                + " country: " + country + " state: " + state);
    }
}
