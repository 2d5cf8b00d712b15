// Stand-in for the Amazon publisher ads SDK: only the members this library calls; no ads are served.
package com.amazon.device.ads;

import org.json.JSONObject;

public class DTBAdSize {
    private final String slotUUID;
    private final String sizeName;
    private JSONObject pubSettings;

    DTBAdSize(String slotUUID, String sizeName) {
        this.slotUUID = slotUUID;
        this.sizeName = sizeName;
    }

    public void setPubSettings(JSONObject pubSettings) {
        this.pubSettings = pubSettings;
    }

    String getSlotUUID() {
        return slotUUID;
    }

    /**
     * "interstitial" for the interstitial size, "WIDTHxHEIGHT" for a video size.
     */
    String getSizeName() {
        return sizeName;
    }

    JSONObject getPubSettings() {
        return pubSettings;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(slotUUID, "interstitial");
        }
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) {
            super(slotUUID, width + "x" + height);
        }
    }
}
