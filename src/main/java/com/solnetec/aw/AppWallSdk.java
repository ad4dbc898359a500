package com.solnetec.aw;

import com.solnetec.aw.api.AnalyticsSink;
import com.solnetec.aw.api.AuthSource;

/**
 * The app wall's settings, given by the host before it loads: its auth source, its analytics and
 * the debug logging switch.
 */
public class AppWallSdk {

    /**
     * Both are null until the host assigns them.
     */
    public static AuthSource authSource;
    public static AnalyticsSink analyticsSink;

    private static final AppWallSdk sInstance = new AppWallSdk();
    /**
     * Off unless the host turns it on.
     */
    private boolean mDebugEnabled;

    public static AppWallSdk getInstance() {
        return sInstance;
    }

    public boolean isDebugEnabled() {
        return mDebugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        mDebugEnabled = debugEnabled;
    }
}
