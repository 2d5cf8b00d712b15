// Stand-in for the MoPub SDK: only the members this library calls.
package com.mopub.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {
    private final String mAdUnitId;
    private final String mAdUnitFormat;
    private final String mAdGroupName;
    private final Double mPublisherRevenue;

    ImpressionData(String adUnitId, String adUnitFormat, String adGroupName, Double publisherRevenue) {
        mAdUnitId = adUnitId;
        mAdUnitFormat = adUnitFormat;
        mAdGroupName = adGroupName;
        mPublisherRevenue = publisherRevenue;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public String getAdUnitFormat() {
        return mAdUnitFormat;
    }

    public String getAdGroupName() {
        return mAdGroupName;
    }

    public Double getPublisherRevenue() {
        return mPublisherRevenue;
    }

    public JSONObject getJsonRepresentation() {
        JSONObject json = new JSONObject();
        try {
            json.put("adunit_id", mAdUnitId);
            json.put("adunit_format", mAdUnitFormat);
            json.put("adgroup_name", mAdGroupName);
            json.put("publisher_revenue", mPublisherRevenue);
        } catch (JSONException ignore) {
        }
        return json;
    }
}
