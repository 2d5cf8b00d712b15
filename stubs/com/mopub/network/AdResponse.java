// Stand-in for the MoPub SDK: only the members this library calls. A response names the stand-in
// class that served it, carries the request's keywords ("key:value,...") as server extras and has
// the impression data of the ad.
package com.mopub.network;

import java.util.HashMap;
import java.util.Map;

public class AdResponse {
    /** Revenue the stand-in reports for every impression, in USD. */
    private static final double REVENUE = 0.0015;
    private static int sServed;

    private final String mAdClassName;
    private final String mCreativeId;
    private final Map<String, String> mServerExtras = new HashMap<>();
    private final ImpressionData mImpressionData;

    public AdResponse(String adClassName, String adUnitId, String adUnitFormat, String keywords) {
        mAdClassName = adClassName;
        mCreativeId = "creative_" + (++sServed);
        if (keywords != null && !keywords.isEmpty()) {
            for (String keyword : keywords.split(",")) {
                String[] pair = keyword.split(":", 2);
                mServerExtras.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
        mImpressionData = new ImpressionData(adUnitId, adUnitFormat, adUnitFormat + " line item", REVENUE);
    }

    public String getBaseAdClassName() {
        return mAdClassName;
    }

    public String getCustomEventClassName() {
        return mAdClassName;
    }

    public Map<String, String> getServerExtras() {
        return mServerExtras;
    }

    public ImpressionData getImpressionData() {
        return mImpressionData;
    }

    public String getDspCreativeId() {
        return null;
    }

    public String getCreativeId() {
        return mCreativeId;
    }
}
