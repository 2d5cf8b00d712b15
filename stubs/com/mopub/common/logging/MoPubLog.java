// Stand-in for the MoPub SDK: only the members this library calls.
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {
    public enum LogLevel { DEBUG, NONE }

    public static void setLogLevel(LogLevel logLevel) {
        Log.d("MoPub", "setLogLevel " + logLevel);
    }
}
