/*
 * Stand-in for the map SDK's internal network helper "e" (com.mapabc.mapapi): c = network location
 * usable, b = the proxy to use (none on this machine), a = network check before a search.
 */
package com.mapabc.mapapi.core;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Proxy;

public class e {
    public static boolean c(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static Proxy b(Context context) {
        return Proxy.NO_PROXY;
    }

    /** The search runs on this machine; as the SDK's, it fails when the device has no network. */
    public static void a(Context context) throws MapAbcException {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new MapAbcException("network unavailable");
        }
    }
}
