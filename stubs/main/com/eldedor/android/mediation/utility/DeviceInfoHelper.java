package com.eldedor.android.mediation.utility;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the mediation SDK's device values.
 */
public class DeviceInfoHelper {

    /**
     * The request's time, by the server clock.
     */
    public static String getReqTime(Context context) {
        return String.valueOf(ServerClock.now());
    }

    public static String getId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The network operator's MCC and MNC; empty without one.
     */
    public static String getOperatorCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperator();
    }
}
