package com.garsalix.sdk.mobileads.utils;

import android.util.Log;

/**
 * The SDK's logging, on when the "GarsaLix" log tag is loggable at DEBUG.
 */
public class LoggerUtils {

    static final String TAG = "GarsaLix";

    public static boolean isDebugEnable() {
        // Off by default. It is turned on with the system property log.tag.GarsaLix set to DEBUG.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void printstacktrace(Throwable e) {
        if (isDebugEnable()) {
            Log.w(TAG, e);
        }
    }
}
