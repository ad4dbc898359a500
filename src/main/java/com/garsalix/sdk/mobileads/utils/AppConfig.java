package com.garsalix.sdk.mobileads.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings kept for the app: the user's GDPR consent, whether the device id may be
 * sent, the location accuracy to report and how many VAST wrappers to follow.
 */
public class AppConfig {

    private static final String PREFS = "garsalix_sdk";

    private final Context mContext;

    public AppConfig(Context context) {
        mContext = context;
    }

    public boolean isGdprConsent() {
        // The defaults hold until a value is stored: no consent, device id allowed, empty accuracy
        // and 3 wrappers.
        return prefs().getBoolean("gdpr_consent", false);
    }

    public boolean isDeviceIdAllowed() {
        return prefs().getBoolean("device_id_allowed", true);
    }

    public String getLocationAccuracy() {
        return prefs().getString("location_accuracy", "");
    }

    public int getMaxWrapperDepth() {
        return prefs().getInt("max_wrapper_depth", 3);
    }

    private SharedPreferences prefs() {
        // Looked up on every call. Android caches the instance per name, so this stays cheap.
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
