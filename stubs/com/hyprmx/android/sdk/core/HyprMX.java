// Stand-in for the HyprMX SDK: only the members this library calls; no ads are served.
package com.hyprmx.android.sdk.core;

import android.util.Log;

import com.hyprmx.android.sdk.consent.ConsentStatus;

public enum HyprMX {
    INSTANCE;

    private static final String TAG = "HyprMX";

    public void setConsentStatus(ConsentStatus consentStatus) {
        Log.d(TAG, "setConsentStatus: " + consentStatus);
    }
}
