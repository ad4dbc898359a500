package com.garsalix.sdk.mobileads.utils;

import android.util.Log;

/**
 * Debug log lines of one placement.
 */
public class DebugLogger {

    private final String mName;

    public DebugLogger(String name) {
        mName = name;
    }

    public void d(String msg) {
        if (LoggerUtils.isDebugEnable()) {
            // The name in brackets tells apart the lines of several placements under the one tag.
            Log.d(LoggerUtils.TAG, "[" + mName + "] " + msg);
        }
    }
}
