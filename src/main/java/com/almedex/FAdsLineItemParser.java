package com.almedex;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FAdsLineItemParser {

    // Longer suffixes first, so "MoPubRewardedVideos" loses "RewardedVideos", not "Rewarded".
    private static final String[] SUFFIXES = {"RewardedVideos", "RewardedVideo", "Rewarded", "Interstitial", "Banner", "View", "Adapter"};

    /**
     * Network name from the adapter class name, e.g. "com.mopub.mobileads.MoPubInterstitial"
     * gives "mopub". "" for null or empty.
     */
    public static String getNetworkName(String className) {
        if (className == null || className.trim().isEmpty())
            return "";
        String name = className.trim();
        name = name.substring(name.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        if (inner > 0)
            name = name.substring(0, inner);
        for (String suffix : SUFFIXES) {
            if (name.endsWith(suffix) && name.length() > suffix.length()) {
                name = name.substring(0, name.length() - suffix.length());
                break;
            }
        }
        return name.toLowerCase(Locale.US);
    }

    /**
     * The network followed by the server extras as "key=value", sorted by key and joined by ", ",
     * e.g. "mopub amzn_b=slot1". "" without extras.
     */
    public static String parseLineItem(String network, Map<String, String> serverExtras) {
        if (serverExtras == null || serverExtras.isEmpty())
            return "";
        StringBuilder builder = new StringBuilder();
        if (network != null && !network.isEmpty())
            builder.append(network).append(' ');
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> entry : serverExtras.entrySet()) {
            if (entry.getKey() != null)
                sorted.put(entry.getKey(), entry.getValue());
        }
        boolean first = true;
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (!first)
                builder.append(", ");
            builder.append(entry.getKey()).append('=').append(entry.getValue());
            first = false;
        }
        return builder.toString().trim();
    }
}
