// Stand-in for the Unity Ads SDK: only the members this library calls; no ads are served.
// Values set are held until commit, which logs them; nothing else keeps them.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
    private static final String TAG = "UnityAds";
    private final Map<String, Object> values = new LinkedHashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void commit() {
        Log.d(TAG, "MetaData commit: " + values);
        values.clear();
    }
}
