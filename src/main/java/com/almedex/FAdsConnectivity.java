package com.almedex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class FAdsConnectivity {

    /**
     * Name of the active network: "wifi", "mobile", "ethernet", "bluetooth", "vpn", "wimax" (or
     * the type name lower-cased for other types), "none" when nothing is connected, "unknown"
     * when it cannot be read. With withSubtype a mobile network also names its subtype, e.g.
     * "mobile_lte".
     */
    public static String getConnectionName(Context context, boolean withSubtype) {
        if (context == null)
            return "unknown";
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null)
                return "unknown";
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected())
                return "none";
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    String subtype = info.getSubtypeName();
                    if (withSubtype && subtype != null && !subtype.isEmpty())
                        return "mobile_" + subtype.toLowerCase(Locale.US);
                    return "mobile";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return "bluetooth";
                case ConnectivityManager.TYPE_VPN:
                    return "vpn";
                case ConnectivityManager.TYPE_WIMAX:
                    return "wimax";
                default:
                    String name = info.getTypeName();
                    return name == null || name.isEmpty() ? "unknown" : name.toLowerCase(Locale.US);
            }
        } catch (Exception e) {
            // e.g. SecurityException without ACCESS_NETWORK_STATE
            return "unknown";
        }
    }
}
