// Stand-in for the AdColony SDK: only the members this library calls; no ads are served.
// The options hold their two values only to be passed to AdColony.setAppOptions, which logs them.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private boolean gdprRequired;
    private String gdprConsentString;

    public AdColonyAppOptions() {
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        gdprRequired = required;
        return this;
    }

    public AdColonyAppOptions setGDPRConsentString(String consentString) {
        gdprConsentString = consentString;
        return this;
    }

    @Override
    public String toString() {
        return "{gdprRequired=" + gdprRequired + ", gdprConsentString=" + gdprConsentString + "}";
    }
}
