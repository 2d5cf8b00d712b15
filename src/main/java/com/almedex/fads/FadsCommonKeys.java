/*
 * Integer codes for whether a full-screen ad can show now; the private constructor keeps the class
 * a holder of constants only.
 */
package com.almedex.fads;

/**
 * Answers of FAds.isInterstitialReady and FAds.isRewardedReady.
 */
public class FadsCommonKeys {
    public static final int READY_STATE_NOT_ENABLED = -1;
    public static final int READY_STATE_NOT_CACHED = 0;
    public static final int READY_STATE_LOADED = 1;
    public static final int READY_STATE_SKIP_BY_DELAY = 2;
    public static final int READY_STATE_SKIP_BY_REWARDED_DELAY = 3;

    private FadsCommonKeys() {
    }
}
