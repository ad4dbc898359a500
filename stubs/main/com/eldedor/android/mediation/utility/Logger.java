package com.eldedor.android.mediation.utility;

import android.util.Log;

/**
 * Stand-in for the mediation SDK's logger.
 */
public class Logger {

    private static final String TAG = "Mediation";

    public static void debug(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
