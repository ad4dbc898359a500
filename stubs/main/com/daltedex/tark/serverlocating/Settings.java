package com.daltedex.tark.serverlocating;

import android.content.Context;

/**
 * Replacement for the maker's server-locating library: the recorded region (0 when none).
 */
public class Settings {

    private static final String PREFS = "server_locator";
    private static final String KEY_REGION = "server_region";

    public static void setServerRegion(Context context, int region) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_REGION, region).apply();
    }

    static int getServerRegion(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_REGION, 0);
    }
}
