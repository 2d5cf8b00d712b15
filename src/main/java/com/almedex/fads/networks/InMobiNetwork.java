/*
 * Builds a JSON consent object, hands it to InMobi's SDK and logs what was sent. A missing InMobi
 * library surfaces as NoClassDefFoundError and is logged under its own label. Any other failure,
 * including a JSON error, goes to the Throwable branch.
 */
package com.almedex.fads.networks;

import com.almedex.fads.FAdsUtils;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONObject;

/**
 * Passes consent and GDPR applicability on to InMobi. Never throws.
 */
public class InMobiNetwork {

    private InMobiNetwork() {
    }

    /**
     * Sends {"gdpr_consent_available": consent, "gdpr": "1" or "0"}.
     */
    public static void updateGDPR(boolean consent, boolean gdprApplies) {
        try {
            JSONObject consentObject = new JSONObject();
            consentObject.put("gdpr_consent_available", consent);
            // Applicability is sent as the string "1" or "0", while consent stays a JSON boolean.
            consentObject.put("gdpr", gdprApplies ? "1" : "0");
            InMobiSdk.updateGDPRConsent(consentObject);
            FAdsUtils.writeLogs("InMobi updateGDPR consent: " + consent + " gdpr: " + gdprApplies);
        } catch (NoClassDefFoundError findError) {
            FAdsUtils.writeLogs("InMobi updateGDPR NoClassDefFoundError onError: " + findError.getLocalizedMessage());
        } catch (Throwable t) {
            FAdsUtils.writeLogs("InMobi updateGDPR onError: " + t.getLocalizedMessage());
        }
    }
}
