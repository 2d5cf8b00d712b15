/*
 * Registers a default-network callback that only writes log lines about network changes, and
 * unregisters it later. The callback and the manager it was registered with sit in static fields
 * guarded by the class lock, so a second register call is ignored until unregister clears both.
 * Registering must come before unregistering; an unregister with nothing registered does nothing.
 */
package com.almedex.fads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Logs the changes of the default network while registered.
 */
public class FAdsNetworkManager {

    private static ConnectivityManager.NetworkCallback networkCallback;
    // The application context's manager, so no activity is kept.
    private static ConnectivityManager connectivityManager;

    public static synchronized void registerNetworkManager(Activity activity) {
        // Returns while a callback is registered, so this class holds at most one at a time; a
        // null activity is ignored.
        if (activity == null || networkCallback != null)
            return;
        try {
            ConnectivityManager manager = getManager(activity);
            if (manager == null)
                return;
            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    FAdsUtils.writeLogs("network available: " + network);
                }

                @Override
                public void onLost(Network network) {
                    FAdsUtils.writeLogs("network lost: " + network);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    // Any transport besides Wi-Fi, cellular and Ethernet is logged as "other";
                    // Wi-Fi is named first when a network has several.
                    String transport = "other";
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        transport = "wifi";
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        transport = "mobile";
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                        transport = "ethernet";
                    FAdsUtils.writeLogs("network capabilities changed: " + network + " " + transport
                            + " internet=" + capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            + " validated=" + capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
                }
            };
            // The static fields are set only after registration returns, so a registration that
            // throws leaves the class free for another attempt.
            manager.registerDefaultNetworkCallback(callback);
            networkCallback = callback;
            connectivityManager = manager;
            FAdsUtils.writeLogs("network manager registered");
        } catch (Throwable t) {
            FAdsUtils.writeLogs("network manager register error: " + t.getLocalizedMessage());
        }
    }

    public static synchronized void unregisterNetworkManager(Activity activity) {
        if (networkCallback == null)
            return;
        try {
            // Uses the manager kept at registration, with the activity's application manager as
            // the fallback.
            ConnectivityManager manager = connectivityManager;
            if (manager == null && activity != null)
                manager = getManager(activity);
            if (manager != null) {
                manager.unregisterNetworkCallback(networkCallback);
                FAdsUtils.writeLogs("network manager unregistered");
            }
        } catch (Throwable t) {
            FAdsUtils.writeLogs("network manager unregister error: " + t.getLocalizedMessage());
        }
        // Cleared even when unregistering throws, so a later register call is not blocked.
        networkCallback = null;
        connectivityManager = null;
    }

    private static ConnectivityManager getManager(Activity activity) {
        return (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
