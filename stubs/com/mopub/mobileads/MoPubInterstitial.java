// Stand-in for the MoPub SDK: only the members this library calls. A load is answered on the main
// looper; a show reports the impression at once. Closing the ad is the user's act: the listener's
// onInterstitialDismissed is not called by the stand-in.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;

import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionsEmitter;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler mHandler = StandInAdServer.mainHandler();
    private final AdViewController mAdViewController = new AdViewController();
    private InterstitialAdListener mListener;
    private String mAdUnitId;
    private String mKeywords;
    private boolean mReady;

    /**
     * This stub ignores the activity, whereas MoPub's interstitial keeps it to present the ad.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public void load() {
        final String adUnitId = mAdUnitId;
        final String keywords = mKeywords;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                if (StandInAdServer.fills(adUnitId)) {
                    mAdViewController.setAdResponse(new AdResponse(MoPubInterstitial.class.getName(), adUnitId, "Interstitial", keywords));
                    mReady = true;
                    mListener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, StandInAdServer.error(adUnitId));
                }
            }
        }, StandInAdServer.LATENCY_MS);
    }

    public boolean show() {
        // Showing here displays nothing: it only calls onInterstitialShown and emits the
        // impression at once, whereas MoPub first opens a full-screen ad.
        if (!mReady || mListener == null) return false;
        mReady = false;
        mListener.onInterstitialShown(this);
        AdResponse response = mAdViewController.getAdResponse();
        ImpressionsEmitter.send(mAdUnitId, response.getImpressionData());
        return true;
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
        mReady = false;
    }

    public AdViewController getAdViewController() {
        return mAdViewController;
    }
}
