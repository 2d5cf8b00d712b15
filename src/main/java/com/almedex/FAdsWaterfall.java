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
    private static long bannerStart = 0, interstitialStart = 0, rewardedStart = 0;

    public static synchronized void setEventListener(FAdsEventSender sender) {
        eventSender = sender;
    }

    public static synchronized void setBannerTimeWaterfall() {
        bannerStart = System.currentTimeMillis();
    }

    public static synchronized void setInterstitialTimeWaterfall() {
        interstitialStart = System.currentTimeMillis();
    }

    public static synchronized void setRewardedTimeWaterfall() {
        rewardedStart = System.currentTimeMillis();
    }

    public static void calculateBannerTimeWaterfall(Context context, boolean success, String error) {
        long start;
        synchronized (FAdsWaterfall.class) {
            start = bannerStart;
            bannerStart = 0;
        }
        calculate(AdFormat.BANNER, "ad_banner_waterfall", start, context, success, error);
    }

    public static void calculateInterstitialTimeWaterfall(Context context, boolean success, String error) {
        long start;
        synchronized (FAdsWaterfall.class) {
            start = interstitialStart;
            interstitialStart = 0;
        }
        calculate(AdFormat.INTERSTITIAL, "ad_interstitial_waterfall", start, context, success, error);
    }

    public static void calculateRewardedTimeWaterfall(Context context, boolean success, String error) {
        long start;
        synchronized (FAdsWaterfall.class) {
            start = rewardedStart;
            rewardedStart = 0;
        }
        calculate(AdFormat.REWARDED_VIDEO, "ad_rewarded_waterfall", start, context, success, error);
    }

    private static void calculate(AdFormat format, String message, long start, Context context, boolean success, String error) {
        FAdsEventSender sender;
        synchronized (FAdsWaterfall.class) {
            sender = eventSender;
        }
        // A result without a started load (or a second result for the same start) is not timed.
        if (start <= 0 || sender == null)
            return;

        float seconds = (float) (System.currentTimeMillis() - start) / 1000;
        HashMap<String, String> detail = new HashMap<>();
        detail.put("connection", FAdsConnectivity.getConnectionName(context, false));
        detail.put("success", String.valueOf(success));
        detail.put("error", error == null ? "" : error);
        detail.put("time", "" + seconds);

        sender.writeLog(format, message + " " + detail);
        sender.sendEvent(format, message, detail, seconds);
    }
}
