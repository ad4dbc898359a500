package com.daltedex.business.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network: its IPv4 address, the kind of connection and whether it is Wi-Fi.
 */
public class NetworkUtils {

    /**
     * The first non-loopback IPv4 address of the device's interfaces; empty when there is none.
     */
    public static String getIpAddressString() {
        try {
            // Interfaces and addresses are taken in the order the system lists them, so with
            // several networks the first match wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing gives empty text, as when no address matches.
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

    /**
     * The active network's type name ("WIFI", "MOBILE"...), or "NONE" without one.
     */
    public static String getNetworkStateDisplayName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected also counts as NONE.
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        // Without the connectivity service there is no active network, so both callers answer as
        // offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
