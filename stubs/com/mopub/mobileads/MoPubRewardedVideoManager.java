// Stand-in for the MoPub SDK: only the members this library calls. Keeps the loaded rewarded videos
// by ad unit and the latest response.
package com.mopub.mobileads;

import com.mopub.network.AdResponse;

import java.util.HashMap;
import java.util.Map;

public class MoPubRewardedVideoManager {
    private static final Map<String, AdResponse> sLoaded = new HashMap<>();
    private static AdResponse sAdResponse;
    static MoPubRewardedVideoListener sListener;

    public static boolean hasVideo(String adUnitId) {
        return sLoaded.containsKey(adUnitId);
    }

    public static AdResponse getAdResponse() {
        return sAdResponse;
    }

    public static void destroyRewardedVideo(String adUnitId) {
        sLoaded.remove(adUnitId);
    }

    static void loaded(String adUnitId, AdResponse adResponse) {
        sLoaded.put(adUnitId, adResponse);
        sAdResponse = adResponse;
    }

    static AdResponse take(String adUnitId) {
        return sLoaded.remove(adUnitId);
    }
}
