// Stand-in for the AppLovin SDK: only the members this library calls; no ads are served.
// initializeSdk with a listener answers onSdkInitialized on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static final String TAG = "AppLovin";
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public static void initializeSdk(Context context) {
        Log.d(TAG, "initializeSdk");
    }

    /**
     * This stub only posts onSdkInitialized with no argument, whereas AppLovin's listener receives
     * an AppLovinSdkConfiguration once the SDK has really initialized.
     */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        Log.d(TAG, "initializeSdk with listener");
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized();
            }
        });
    }
}
