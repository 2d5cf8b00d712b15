package com.almedex;

import android.content.Context;

import java.util.HashMap;

/**
 * Times one load of each format: set*TimeWaterfall marks the start of a load and
 * calculate*TimeWaterfall reports the seconds since then, once per start.
 */
public class FAdsWaterfall {

    public interface FAdsEventSender {
        void sendEvent(AdFormat format, String message, HashMap<String, String> detail, float timeout);

        void writeLog(AdFormat format, String message);
    }

    private static FAdsEventSender eventSender;
    // Start of the running load of each format (by ordinal), 0 when none runs.
    private static final long[] starts = new long[AdFormat.values().length];

    public static void setEventListener(FAdsEventSender sender) {
        eventSender = sender;
    }

    public static void setBannerTimeWaterfall() {
        starts[AdFormat.BANNER.ordinal()] = System.currentTimeMillis();
    }

    public static void setInterstitialTimeWaterfall() {
        starts[AdFormat.INTERSTITIAL.ordinal()] = System.currentTimeMillis();
    }

    public static void setRewardedTimeWaterfall() {
        starts[AdFormat.REWARDED_VIDEO.ordinal()] = System.currentTimeMillis();
    }

    public static void calculateBannerTimeWaterfall(Context context, boolean success, String error) {
        calculate(AdFormat.BANNER, "ad_banner_waterfall", context, success, error);
    }

    public static void calculateInterstitialTimeWaterfall(Context context, boolean success, String error) {
        calculate(AdFormat.INTERSTITIAL, "ad_interstitial_waterfall", context, success, error);
    }

    public static void calculateRewardedTimeWaterfall(Context context, boolean success, String error) {
        calculate(AdFormat.REWARDED_VIDEO, "ad_rewarded_waterfall", context, success, error);
    }

    private static void calculate(AdFormat format, String message, Context context, boolean success, String error) {
        long start = starts[format.ordinal()];
        starts[format.ordinal()] = 0;
        // A result without a started load (or a second result for the same start) is not timed.
        if (start <= 0 || eventSender == null)
            return;

        float seconds = (float) (System.currentTimeMillis() - start) / 1000;
        HashMap<String, String> detail = new HashMap<>();
        detail.put("connection", FAdsConnectivity.getConnectionName(context, false));
        detail.put("success", String.valueOf(success));
        detail.put("error", error == null ? "" : error);
        detail.put("time", "" + seconds);

        eventSender.writeLog(format, message + " " + detail);
        eventSender.sendEvent(format, message, detail, seconds);
    }
}
