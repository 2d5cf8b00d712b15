package com.almedex.fads.prebid;

import com.almedex.fads.FAdsListener;

import java.lang.ref.WeakReference;

/**
 * Keeps a weak reference to the app's listener, so header-bidding events never keep the app alive.
 */
public class HeaderBiddingEvents {

    private static WeakReference<FAdsListener> listenerWeakReference = new WeakReference<>(null);

    private HeaderBiddingEvents() {
    }

    public static synchronized void setFAdsListenerWeakReference(FAdsListener listener) {
        listenerWeakReference = new WeakReference<>(listener);
    }
}
