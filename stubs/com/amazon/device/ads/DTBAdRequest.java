// Stand-in for the Amazon publisher ads SDK: only the members this library calls; no ads are served.
// A request with a size answers onSuccess on the main looper with keywords made from the size's
// slot: "amzn_b:<slotUUID>,amzn_h:<size>"; a request without a size answers onFailure.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class DTBAdRequest {
    private static final String TAG = "Amazon";
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes == null ? new DTBAdSize[0] : sizes;
    }

    /**
     * The keywords come from the first size set.
     */
    public void loadAd(final DTBAdCallback callback) {
        final DTBAdSize size = sizes.length > 0 ? sizes[0] : null;
        if (size == null) {
            Log.d(TAG, "loadAd: no size set");
        } else {
            Log.d(TAG, "loadAd slot: " + size.getSlotUUID() + " size: " + size.getSizeName()
                    + " pubSettings: " + size.getPubSettings());
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (size == null) {
                    callback.onFailure(new AdError("no size set"));
                } else {
                    callback.onSuccess(new DTBAdResponse("amzn_b:" + size.getSlotUUID()
                            + ",amzn_h:" + size.getSizeName()));
                }
            }
        });
    }
}
