// Stand-in for the MoPub SDK: only the members this library calls.
package com.mopub.common.privacy;

public class ConsentData {
    private final String mPrivacyPolicyLink;
    private final String mVendorListLink;

    ConsentData(String privacyPolicyLink, String vendorListLink) {
        mPrivacyPolicyLink = privacyPolicyLink;
        mVendorListLink = vendorListLink;
    }

    public String getCurrentPrivacyPolicyLink() {
        return mPrivacyPolicyLink;
    }

    public String getCurrentVendorListLink() {
        return mVendorListLink;
    }
}
