// Stand-in for the MoPub SDK: only the members this library calls. A load is answered on the main
// looper; a show starts and completes the video and reports the impression. Closing it is the user's
// act: the listener's onRewardedVideoClosed is not called by the stand-in.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;

public class MoPubRewardedVideos {

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideoManager.sListener = listener;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return MoPubRewardedVideoManager.hasVideo(adUnitId);
    }

    public static void loadRewardedVideo(final String adUnitId) {
        StandInAdServer.mainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener listener = MoPubRewardedVideoManager.sListener;
                if (StandInAdServer.fills(adUnitId)) {
                    MoPubRewardedVideoManager.loaded(adUnitId, new AdResponse(MoPubRewardedVideos.class.getName(), adUnitId, "Rewarded Video", null));
                    if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
                } else if (listener != null) {
                    listener.onRewardedVideoLoadFailure(adUnitId, StandInAdServer.error(adUnitId));
                }
            }
        }, StandInAdServer.LATENCY_MS);
    }

    public static void showRewardedVideo(String adUnitId) {
        MoPubRewardedVideoListener listener = MoPubRewardedVideoManager.sListener;
        AdResponse response = MoPubRewardedVideoManager.take(adUnitId);
        if (listener == null) return;
        if (response == null) {
            listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        listener.onRewardedVideoStarted(adUnitId);
        ImpressionsEmitter.send(adUnitId, response.getImpressionData());
        listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward("reward", 1));
    }
}
