package com.android.utils.hades.sp;

/**
 * Stand-in for the hades ad SDK's lock-screen plugin client (an ad service, not rebuilt). Until
 * the SDK starts, a() gives the empty client (a_2); then the plugin's own. No other app shares
 * the plugin here, so this app's lock screen keeps the priority the caller assumes.
 */
public class c {

    private static volatile c sClient = new a_2();

    public static c a() {
        return sClient;
    }

    /**
     * Called by the SDK's start once the plugin is in place.
     */
    public static void load() {
        if (sClient instanceof a_2) {
            sClient = new c();
        }
    }

    /**
     * Whether this app's lock screen is the one shown.
     */
    public boolean isShowAppLS(boolean defaultValue) {
        return defaultValue;
    }
}
