// Stand-in for the HyprMX SDK: only the members this library calls; no ads are served.
package com.hyprmx.android.sdk.consent;

public enum ConsentStatus {
    CONSENT_GIVEN,
    CONSENT_DECLINED
}
