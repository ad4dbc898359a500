package com.crashlytics.android;

import android.util.Log;

/**
 * Plain stand-in for Crashlytics (a crash-report service, not rebuilt): logs the exception.
 */
public class Crashlytics {

    /**
     * Only logs, unlike Crashlytics, which reports it as a non-fatal issue.
     */
    public static void logException(Throwable throwable) {
        Log.w("CrashlyticsStandIn", throwable);
    }
}
