package com.colibrow.daltedex.monitorcompat2;

/**
 * Replacement for the maker's MonitorCompat library, of which the app only sets the debug mode:
 * it keeps that switch.
 */
public class MonitorCompat {

    private static final MonitorCompat INSTANCE = new MonitorCompat();

    private boolean mDebugMode;

    public static MonitorCompat getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }
}
