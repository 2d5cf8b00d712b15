package com.almedex.fads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the networks that the config lists under initializationNetworks before MoPub starts:
 * "applovin" (ready when its SDK answers) and "inneractive" (its "appID"). Other names are skipped.
 */
class FadsInitializedNetworks {

    /**
     * Calls done.invoke(allReady) once, on the main thread: at once when there is nothing to start,
     * else when every started network has reported or timeoutMs (when above 0) has passed. While
     * MoPub is initializing nothing is started and done is not called.
     */
    static void biddingInitializedNetworks(Activity activity, HashMap<String, Map<String, String>> networks,
                                           long timeoutMs, Function done, boolean isMopubInitializing,
                                           FAdsListener listener) {
        if (isMopubInitializing) {
            FAdsUtils.writeLogs("networks initialization skipped: MoPub is initializing");
            return;
        }
        final Waiter waiter = new Waiter(done);
        if (networks != null) {
            for (Map.Entry<String, Map<String, String>> network : networks.entrySet()) {
                try {
                    if ("applovin".equalsIgnoreCase(network.getKey())) {
                        waiter.pending++;
                        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                            @Override
                            public void onSdkInitialized() {
                                waiter.report("applovin", true);
                            }
                        });
                    } else if ("inneractive".equalsIgnoreCase(network.getKey()) && network.getValue() != null
                            && network.getValue().get("appID") != null) {
                        waiter.pending++;
                        InneractiveAdManager.initialize(activity, network.getValue().get("appID"));
                        waiter.report("inneractive", true);
                    } else {
                        FAdsUtils.writeLogs("networks initialization skipped: " + network.getKey());
                    }
                } catch (NoClassDefFoundError findError) {
                    FAdsUtils.writeLogs("networks initialization NoClassDefFoundError " + network.getKey() + ": " + findError.getLocalizedMessage());
                    waiter.report(network.getKey(), false);
                } catch (Throwable t) {
                    FAdsUtils.writeLogs("networks initialization error " + network.getKey() + ": " + t.getLocalizedMessage());
                    waiter.report(network.getKey(), false);
                }
            }
        }
        if (timeoutMs > 0) {
            waiter.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FAdsUtils.writeLogs("networks initialization timeout");
                    waiter.finish(false);
                }
            }, timeoutMs);
        }
        // The start of the list counts as one report, so nothing finishes before all are started.
        waiter.report("all listed", true);
    }

    private static class Waiter {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Function done;
        private int pending = 1;
        private boolean allReady = true;
        private boolean finished;

        Waiter(Function done) {
            this.done = done;
        }

        void report(String network, boolean ready) {
            FAdsUtils.writeLogs("networks initialization " + network + " ready: " + ready);
            allReady &= ready;
            if (--pending == 0)
                finish(allReady);
        }

        void finish(final boolean result) {
            if (finished)
                return;
            finished = true;
            handler.removeCallbacksAndMessages(null);
            FAdsUtils.runOnUiThread(handler, new Runnable() {
                @Override
                public void run() {
                    done.invoke(result);
                }
            });
        }
    }
}
