package com.almedex.fads.networks;

import android.app.Activity;
import android.content.Context;

import com.almedex.fads.FAds;
import com.almedex.fads.FAdsUtils;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;

/**
 * Registers the Amazon app key and passes consent on to Amazon. Never throws.
 */
public class AmazonNetwork {

    private AmazonNetwork() {
    }

    /**
     * Registers the app key the way Interstitial.loadInterstitial does, when one is set, then
     * passes the consent on. Without a key only the consent is passed on.
     */
    public static void initializeAmazon(Activity activity, FAds.FAdsParams params, boolean consentGranted) {
        if (params == null) {
            FAdsUtils.writeLogs("Amazon initializeAmazon skipped: params are null");
            return;
        }
        String appKey = params.getAmazonAppKey();
        if (appKey == null || appKey.isEmpty()) {
            FAdsUtils.writeLogs("Amazon initializeAmazon: app key is empty, not registered");
        } else {
            try {
                AdRegistration.getInstance(appKey, activity);
                AdRegistration.enableLogging(params.isAmazonTest());
                AdRegistration.enableTesting(params.isAmazonTest());
                AdRegistration.useGeoLocation(true);
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
                FAdsUtils.writeLogs("Amazon initializeAmazon: registered, test: " + params.isAmazonTest());
            } catch (NoClassDefFoundError findError) {
                FAdsUtils.writeLogs("Amazon initializeAmazon NoClassDefFoundError onError: " + findError.getLocalizedMessage());
            } catch (Throwable t) {
                FAdsUtils.writeLogs("Amazon initializeAmazon onError: " + t.getLocalizedMessage());
            }
        }
        updateConsentStatus(activity, consentGranted);
    }

    /**
     * The context is not used (the one caller passes null); it is kept for callers that have one.
     */
    public static void updateConsentStatus(Context context, boolean consentGranted) {
        try {
            AdRegistration.setConsentStatus(consentGranted
                    ? AdRegistration.ConsentStatus.EXPLICIT_YES
                    : AdRegistration.ConsentStatus.EXPLICIT_NO);
            FAdsUtils.writeLogs("Amazon updateConsentStatus: " + consentGranted);
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("Amazon updateConsentStatus NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Throwable t) {
            FAdsUtils.writeLogs("Amazon updateConsentStatus onError: " + t.getLocalizedMessage());
        }
    }
}
