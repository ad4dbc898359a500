package com.android.utils.hades.sp;

/**
 * Stand-in for the hades ad SDK's lock-screen plugin client (an ad service, not rebuilt). Until
 * the SDK starts, getInstance() gives the empty client (EmptyClient); then the plugin's own. No
 * other app shares the plugin here, so this app's lock screen keeps the priority the caller
 * assumes.
 */
public class PluginClient {

    private static volatile PluginClient sClient = new EmptyClient();

    public static PluginClient getInstance() {
        return sClient;
    }

    /**
     * Called by the SDK's start once the plugin is in place.
     */
    public static void load() {
        if (sClient instanceof EmptyClient) {
            sClient = new PluginClient();
        }
    }

    /**
     * Whether this app's lock screen is the one shown.
     */
    public boolean isShowAppLS(boolean defaultValue) {
        return defaultValue;
    }
}
