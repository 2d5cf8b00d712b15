/*
 * Ad formats; FAdsWaterfall keeps one load start time per ordinal.
 */
package com.almedex;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED_VIDEO
}
