package com.daltedex.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.business.bbase;

/**
 * The SDK's and the app's settings, all in one preferences file, so that a key written by one
 * accessor family (getX/putX) is read by the other (getXValue/setXValue) under the same name.
 */
public class SharePreUtils {

    private static final String PREFS_NAME = "bbase_settings";

    private static SharePreUtils sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private SharePreUtils(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Needs bbase.app() to be set; callers before the SDK starts go through getInstance(Context).
     */
    public static SharePreUtils getInstance() {
        return getInstance(bbase.app());
    }

    /**
     * The instance of the SDK's application (of this context's before the SDK starts); a new one
     * when the application has changed.
     */
    public static synchronized SharePreUtils getInstance(Context context) {
        // The SDK's application wins over the passed context, so every caller opens the same file
        // through the same context.
        Context app = bbase.app() != null ? bbase.app() : context.getApplicationContext();
        // Compared by identity: an instance made from a receiver's context before the SDK started
        // is replaced once bbase.app() exists.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new SharePreUtils(app);
        }
        return sInstance;
    }

    /**
     * True once the preferences can be opened: an instance exists or the application is known.
     */
    public static boolean isInitialized() {
        return sInstance != null || bbase.app() != null;
    }

    public boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background; a read right after already sees the new value.
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return mPrefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public String getStringValue(String key) {
        return getString(key, null);
    }

    public void setStringValue(String key, String value) {
        putString(key, value);
    }

    public int getIntValue(String key) {
        // A missing key reads as 0.
        return getInt(key, 0);
    }

    public void setIntValue(String key, int value) {
        putInt(key, value);
    }

    /**
     * A value kept per category: the key is stored as "category_key".
     */
    public boolean getBooleanValue(String category, String key, boolean def) {
        // E.g. category "ad" and key "shown" are stored as "ad_shown", the same entry
        // putBoolean("ad_shown", ...) writes.
        return getBoolean(category + "_" + key, def);
    }

    public void setBooleanValue(String category, String key, boolean value) {
        putBoolean(category + "_" + key, value);
    }
}
