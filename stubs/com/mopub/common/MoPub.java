// Stand-in for the MoPub SDK: only the members this library calls. No ad server is reached; loads
// are answered on the main looper by the stand-in classes of com.mopub.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static boolean sInitialized;
    private static PersonalInfoManager sPersonalInfoManager;

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        Log.d("MoPub", "initializeSdk " + configuration);
        sInitialized = true;
        if (sPersonalInfoManager == null) {
            sPersonalInfoManager = new PersonalInfoManager(context.getApplicationContext());
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFinished();
                }
            });
        }
    }

    public static boolean isSdkInitialized() {
        return sInitialized;
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }
}
