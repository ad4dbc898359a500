package com.daltedex.noah.ararat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored version (content) of each feed and of each feed's config, in the app's preferences;
 * setting a version keeps the one before as its backup.
 */
public class AraratDatabase {

    private static final String PREFS = "ararat_database";
    private static final String BACKUP_SUFFIX = ".backup";
    private static final AraratDatabase sInstance = new AraratDatabase();

    public static AraratDatabase getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        // Looked up through DataChannel's assist on every call, so the assist must already have a
        // context.
        return DataChannel.getInstance().getAssist().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the feed's default config when it has none yet.
     */
    public void initData(AraratData data) {
        String confName = data.dataname + AraratData.CONF_SUFFIX;
        // Only a missing config is filled in; a stored one is kept over a newer default.
        if (getVersionValue(confName) == null) {
            setVersionValue(confName, data.getDefaultConf());
        }
    }

    public String getVersionValue(String name) {
        return prefs().getString(name, null);
    }

    public void setVersionValue(String name, String value) {
        SharedPreferences prefs = prefs();
        // One edit writes both, so the backup holds the value just replaced. On a first set the
        // old value is null, and putting null removes the backup key.
        prefs.edit().putString(name + BACKUP_SUFFIX, prefs.getString(name, null)).putString(name, value).apply();
    }

    public void removeBackup(String name) {
        prefs().edit().remove(name + BACKUP_SUFFIX).apply();
    }
}
