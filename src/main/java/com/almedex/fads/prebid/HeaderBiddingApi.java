package com.almedex.fads.prebid;

import android.app.Activity;

import com.almedex.fads.FAdsUtils;

import java.util.HashMap;

/**
 * Keeps the header-bidding bidders of each ad format, as the config lists them
 * ({bidder: {key: value}}). The activity is not kept.
 */
public class HeaderBiddingApi {

    private static HashMap<String, HashMap<String, String>> bannerBidders = new HashMap<>();
    private static HashMap<String, HashMap<String, String>> interstitialBidders = new HashMap<>();
    private static HashMap<String, HashMap<String, String>> rewardedBidders = new HashMap<>();

    private HeaderBiddingApi() {
    }

    /**
     * Replaces the kept bidders with copies of the given maps; null keeps none for that format.
     */
    public static synchronized void init(Activity activity,
                                         HashMap<String, HashMap<String, String>> banner,
                                         HashMap<String, HashMap<String, String>> interstitial,
                                         HashMap<String, HashMap<String, String>> rewarded) {
        bannerBidders = copy(banner);
        interstitialBidders = copy(interstitial);
        rewardedBidders = copy(rewarded);
        FAdsUtils.writeLogs("HeaderBidding init bidders:\n"
                + "banner: " + bannerBidders + "\n"
                + "interstitial: " + interstitialBidders + "\n"
                + "rewarded: " + rewardedBidders);
    }

    private static HashMap<String, HashMap<String, String>> copy(HashMap<String, HashMap<String, String>> bidders) {
        HashMap<String, HashMap<String, String>> result = new HashMap<>();
        if (bidders != null) {
            for (String bidder : bidders.keySet()) {
                HashMap<String, String> values = bidders.get(bidder);
                result.put(bidder, values == null ? new HashMap<String, String>() : new HashMap<>(values));
            }
        }
        return result;
    }
}
