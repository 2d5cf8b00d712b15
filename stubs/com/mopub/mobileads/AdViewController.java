// Stand-in for the MoPub SDK: only the members this library calls. Holds the latest ad response.
package com.mopub.mobileads;

import com.mopub.network.AdResponse;

public class AdViewController {
    private AdResponse mAdResponse;

    public AdResponse getAdResponse() {
        return mAdResponse;
    }

    void setAdResponse(AdResponse adResponse) {
        mAdResponse = adResponse;
    }
}
