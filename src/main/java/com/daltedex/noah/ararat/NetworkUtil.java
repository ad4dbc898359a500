package com.daltedex.noah.ararat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state, for feeds that fetch on Wi-Fi only.
 */
public class NetworkUtil {

    public static class NetworkStatus {
        public boolean connected;
        public boolean wifiConnected;
    }

    public static NetworkStatus getNetworkStatus() {
        NetworkStatus status = new NetworkStatus();
        // This needs DataChannel initialized with an assist that has a context.
        ConnectivityManager cm = (ConnectivityManager) DataChannel.getInstance().getAssist().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        status.connected = info != null && info.isConnected();
        // The short circuit keeps info from being read when it is null, so Wi-Fi is only ever true
        // together with connected.
        status.wifiConnected = status.connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        return status;
    }
}
