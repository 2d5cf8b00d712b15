// Stand-in for the Ogury consent manager SDK: only the members this library calls; no consent form
// is shown. ask answers the listener's onComplete on the main looper with a neutral answer.
package com.ogury.cm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class OguryChoiceManager {
    private static final String TAG = "Ogury";

    public enum Answer {
        NO_ANSWER
    }

    private OguryChoiceManager() {
    }

    public static void ask(Activity activity, final OguryConsentListener listener) {
        Log.d(TAG, "ask");
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Answer.NO_ANSWER);
            }
        });
    }

    public static boolean ccpaApplies() {
        return false;
    }
}
