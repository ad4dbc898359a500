package com.daltedex.noah.ararat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When each feed was last fetched, in the app's preferences.
 */
public class Setting {

    private static final String PREFS = "ararat_setting";
    private static final Setting sInst = new Setting();

    public static Setting getInst() {
        return sInst;
    }

    private SharedPreferences prefs() {
        return DataChannel.getInstance().getAssist().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public long getLastUpdate(String dataname) {
        // Returns 0, the epoch, for a feed that has never been fetched.
        return prefs().getLong(dataname, 0);
    }

    public void setLastUpdate(String dataname, long time) {
        // apply() writes to disk in the background; reads in this process see the value at once.
        prefs().edit().putLong(dataname, time).apply();
    }
}
