package com.almedex.fads.networks;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.almedex.fads.FAdsUtils;
import com.mopub.common.privacy.PersonalInfoManager;

/**
 * Passes MoPub's GDPR answer and consent on to AdColony. Never throws.
 */
public class AdColonyNetwork {

    private AdColonyNetwork() {
    }

    /**
     * GDPR counts as applicable unless MoPub explicitly reports false (unknown is treated as
     * applicable, as FAds does). The consent string is "1" when MoPub may collect personal
     * information, else "0". A null manager is only logged.
     */
    public static void updateGDPR(PersonalInfoManager personalInfoManager) {
        if (personalInfoManager == null) {
            FAdsUtils.writeLogs("AdColony updateGDPR skipped: PersonalInfoManager is null");
            return;
        }
        try {
            Boolean gdprApplies = personalInfoManager.gdprApplies();
            boolean gdprRequired = gdprApplies == null || gdprApplies;
            String consent = personalInfoManager.canCollectPersonalInformation() ? "1" : "0";
            AdColonyAppOptions options = new AdColonyAppOptions()
                    .setGDPRRequired(gdprRequired)
                    .setGDPRConsentString(consent);
            AdColony.setAppOptions(options);
            FAdsUtils.writeLogs("AdColony updateGDPR gdprRequired: " + gdprRequired + " consent: " + consent);
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("AdColony updateGDPR NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Throwable t) {
            FAdsUtils.writeLogs("AdColony updateGDPR onError: " + t.getLocalizedMessage());
        }
    }
}
