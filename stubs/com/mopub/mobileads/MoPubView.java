// Stand-in for the MoPub SDK's banner view: only the members this library calls. A load is answered
// on the main looper; the served creative fills the width the view is laid out with.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import com.mopub.network.AdResponse;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);
    }

    private final Handler mHandler = StandInAdServer.mainHandler();
    private final AdViewController mAdViewController = new AdViewController();
    private BannerAdListener mListener;
    private String mAdUnitId;
    private int mAdWidth;

    public MoPubView(Context context) {
        super(context);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        // Only logs in this stub; in the MoPub SDK this call switches the banner's automatic
        // refresh on or off.
        Log.d("MoPub", "banner autorefresh " + enabled);
    }

    /**
     * Makes no network request in this stub, unlike the MoPub SDK: after 300 ms it fills or fails
     * by StandInAdServer's rule.
     */
    public void loadAd() {
        final String adUnitId = mAdUnitId;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                if (StandInAdServer.fills(adUnitId)) {
                    mAdViewController.setAdResponse(new AdResponse(MoPubView.class.getName(), adUnitId, "Banner", null));
                    int widthPx = getLayoutParams() == null ? 0 : getLayoutParams().width;
                    mAdWidth = Math.max(0, Math.round(widthPx / getResources().getDisplayMetrics().density));
                    mListener.onBannerLoaded(MoPubView.this);
                } else {
                    mListener.onBannerFailed(MoPubView.this, StandInAdServer.error(adUnitId));
                }
            }
        }, StandInAdServer.LATENCY_MS);
    }

    /** Width of the loaded creative in dp, 0 before one is loaded. */
    public int getAdWidth() {
        return mAdWidth;
    }

    public AdViewController getAdViewController() {
        return mAdViewController;
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
        removeAllViews();
    }
}
