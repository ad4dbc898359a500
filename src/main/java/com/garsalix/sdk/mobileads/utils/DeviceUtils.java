package com.garsalix.sdk.mobileads.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import java.util.Locale;

/**
 * The device and app values that requests and reports carry.
 */
public class DeviceUtils {

    /**
     * The advertising id comes from Google Play services, which this build does not hold: none.
     */
    public static String getGaid(Context context) {
        return "";
    }

    /**
     * True for a phone, false for a tablet (large screen).
     */
    public static boolean isMobile(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // SMALL, NORMAL and an undefined size (0) count as a phone. LARGE and XLARGE count as a
        // tablet.
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 0 unknown or offline, 1 ethernet, 2 wifi, 3 cellular.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one not connected, gives 0. An unlisted type such as VPN gives 0
        // too.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            default:
                return 0;
        }
    }

    public static String getMcc(Context context) {
        String operator = getOperator(context);
        // The operator string is the MCC (3 digits) followed by the MNC (2 or 3 digits). For
        // example, "310260" gives "310" and "260". A shorter value, as with no SIM, gives "".
        return operator.length() >= 5 ? operator.substring(0, 3) : "";
    }

    public static String getMnc(Context context) {
        String operator = getOperator(context);
        return operator.length() >= 5 ? operator.substring(3) : "";
    }

    public static String getLatitude(Context context) {
        Location location = getLastLocation(context);
        // Empty without the coarse location permission or when there is no last fix.
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    public static String getLongitude(Context context) {
        Location location = getLastLocation(context);
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The WebView's user agent; call on the main thread.
     */
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static String getBundle(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "" so callers never handle the checked exception.
            return "";
        }
    }

    private static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    private static Location getLastLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider's cached fix is read. No update is requested, so the fix may
        // be old or absent.
        return lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
