/*
 * Adds the fully qualified name of Smaato's adapter configuration class to a MoPub
 * SdkConfiguration builder, so MoPub includes that network when it starts. A null builder is
 * logged and skipped.
 */
package com.almedex.fads.networks;

import com.almedex.fads.FAdsUtils;
import com.mopub.common.SdkConfiguration;
import com.smaato.mediation.mopub.SmaatoAdapterConfiguration;

/**
 * Adds Smaato's adapter to MoPub's configuration. Never throws.
 */
public class SmaatoNetwork {

    private SmaatoNetwork() {
    }

    public static void SmaatoConfiguration(SdkConfiguration.Builder builder) {
        if (builder == null) {
            FAdsUtils.writeLogs("Smaato configuration skipped: builder is null");
            return;
        }
        try {
            // Touching the class literal is where a missing Smaato adapter fails with
            // NoClassDefFoundError, caught below, before the builder is changed.
            String adapter = SmaatoAdapterConfiguration.class.getName();
            builder.withAdditionalNetwork(adapter);
            FAdsUtils.writeLogs("Smaato configuration added: " + adapter);
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("Smaato configuration NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Throwable t) {
            FAdsUtils.writeLogs("Smaato configuration onError: " + t.getLocalizedMessage());
        }
    }
}
