// Stand-in for the Amazon publisher ads SDK: only the members this library calls; no ads are served.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String moPubKeywords;

    DTBAdResponse(String moPubKeywords) {
        this.moPubKeywords = moPubKeywords;
    }

    public String getMoPubKeywords() {
        return moPubKeywords;
    }
}
