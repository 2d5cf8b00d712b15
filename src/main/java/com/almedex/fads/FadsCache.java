/*
 * Holds the response id of the last interstitial and the last rewarded ad in two static fields
 * shared by the whole process; every getter and delete locks on the class, so a clear made on one
 * thread is seen by reads on another.
 */
package com.almedex.fads;

/**
 * Response ids of the last full-screen ads, read into the events' "creative_id".
 */
public class FadsCache {

    private static String interstitialResponseId = null;
    private static String rewardedResponseId = null;

    public static synchronized String getInterstitialResponseId() {
        return interstitialResponseId;
    }

    public static synchronized void deleteInterstitialResponseId() {
        interstitialResponseId = null;
    }

    public static synchronized String getRewardedResponseId() {
        return rewardedResponseId;
    }

    public static synchronized void deleteRewardedResponseId() {
        rewardedResponseId = null;
    }

    public void clearAll() {
        deleteInterstitialResponseId();
        deleteRewardedResponseId();
    }
}
