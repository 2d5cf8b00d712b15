package com.almedex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class FAdsConnectivity {

    /**
     * Name of the active network: "wifi", "mobile" or another type's name, lower-cased; "none"
     * when nothing is connected, "unknown" when it cannot be read. Every caller passes false for
     * withSubtype, so no subtype is named.
     */
    public static String getConnectionName(Context context, boolean withSubtype) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected())
                return "none";
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return "wifi";
            if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                return "mobile";
            return info.getTypeName().toLowerCase(Locale.US);
        } catch (Exception e) {
            // e.g. no context, or a SecurityException without ACCESS_NETWORK_STATE
            return "unknown";
        }
    }
}
