// Stand-in for the Amazon publisher ads SDK: only the members this library calls; no ads are served.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
