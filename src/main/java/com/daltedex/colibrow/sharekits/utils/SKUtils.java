package com.daltedex.colibrow.sharekits.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of the active connection, for the upload's statistics.
 */
public class SKUtils {

    public static boolean isWifi(Context context) {
        return isActiveType(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobile(Context context) {
        return isActiveType(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isActiveType(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns false when disconnected or when there is no connectivity service. A connected
        // network of another type is neither Wi-Fi nor mobile.
        return info != null && info.isConnected() && info.getType() == type;
    }
}
