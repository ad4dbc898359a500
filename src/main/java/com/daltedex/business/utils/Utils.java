package com.daltedex.business.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.text.format.DateUtils;
import android.text.TextUtils;

import com.daltedex.business.bbase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Small device, package and asset helpers of the SDK.
 */
public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The running version code; 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isFileExistsAssets(String fileName) {
        try {
            // Only the top level of assets is listed, so a name inside a subfolder is never found.
            String[] names = bbase.app().getAssets().list("");
            return names != null && Arrays.asList(names).contains(fileName);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The asset's text (UTF-8); null when it cannot be read.
     */
    public static String getFromAssets(String fileName) {
        try (InputStream in = bbase.app().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded once at the end, so a multi-byte character split across two reads stays
            // whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The name of the process with this pid, or null when it is not among the running ones.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service or a process list the name is unknown.
        if (am == null || am.getRunningAppProcesses() == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    public static String transferLongToDate(String pattern, long millis) {
        // Locale.US keeps digits and names in English whatever the device's locale; the time zone
        // is the device's.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Calendar days from the first time to the second (local time); negative when the second is
     * earlier.
     */
    public static int diffDaysWithSymbol(long from, long to) {
        // Days between local midnights, rounded, so a day with a daylight-saving shift of 23 or 25
        // hours still counts as one; e.g. 23:00 to 01:00 the next day is 1.
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DateUtils.DAY_IN_MILLIS);
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to nearest, e.g. 10dp at density
        // 2.625 is 26.25, so 26 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * This installation's identifier: a random one made on first use and kept.
     */
    public static String getIdentifier(Context context) {
        SharePreUtils prefs = SharePreUtils.getInstance(context);
        String identifier = prefs.getString("bbase_identifier", null);
        // An empty stored value counts as missing and is replaced too.
        if (TextUtils.isEmpty(identifier)) {
            identifier = UUID.randomUUID().toString();
            // Kept in the SDK's settings, so it lasts until the app's data is cleared.
            prefs.putString("bbase_identifier", identifier);
        }
        return identifier;
    }

    /**
     * The Google advertising id; empty, since the build has no Google Play services to ask.
     */
    public static String getGAID(Context context) {
        return "";
    }

    public static boolean isNotificationEnabled(Context context) {
        // The user's switch for the whole app, not for one channel.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The screen's full width in pixels, system bars included.
     */
    public static int getTrueScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * The screen's full height in pixels, system bars included.
     */
    public static int getTrueScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics exists from API 17; older devices give the metrics of the usable area
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }
}
