// Stand-in for the Pangle SDK: a class of this library's own naming with only the member it calls;
// no ads are served.
package com.bytedance.sdk.openadsdk;

import android.util.Log;

public class PangleSdk {
    private static final String TAG = "Pangle";

    private PangleSdk() {
    }

    public static void setGdprConsent(boolean consent) {
        Log.d(TAG, "setGdprConsent: " + consent);
    }
}
