/*
 * Forwards the consent flag to Pangle's SDK and logs it. A missing Pangle library surfaces as
 * NoClassDefFoundError and gets its own log line; any other failure gets the generic one.
 */
package com.almedex.fads.networks;

import com.almedex.fads.FAdsUtils;
import com.bytedance.sdk.openadsdk.PangleSdk;

/**
 * Passes consent on to Pangle. Never throws.
 */
public class PangleNetwork {

    private PangleNetwork() {
    }

    public static void updateGDPR(boolean consent) {
        try {
            PangleSdk.setGdprConsent(consent);
            FAdsUtils.writeLogs("Pangle updateGDPR consent: " + consent);
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("Pangle updateGDPR NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Throwable t) {
            FAdsUtils.writeLogs("Pangle updateGDPR onError: " + t.getLocalizedMessage());
        }
    }
}
