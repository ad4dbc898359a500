package com.eldedor.android.mediation.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the mediation SDK's manager (an ad service): the statics that its priority cache
 * reads, i.e. debug mode, the host's context and the SDK's settings.
 */
public class MediationManager {

    public static boolean sDebugMode;

    public static Context sHostContext;

    public static Settings sSettings;

    public static void init(Context context) {
        sHostContext = context.getApplicationContext();
        sSettings = new Settings(sHostContext);
    }

    /**
     * The SDK's settings, in its own preferences file.
     */
    public static class Settings {

        private final SharedPreferences mPrefs;

        Settings(Context context) {
            mPrefs = context.getSharedPreferences("mediation_settings", Context.MODE_PRIVATE);
        }

        public String getAppsPriorityTransBack() {
            return mPrefs.getString("apps_priority_trans_back", "");
        }

        public void setAppsPriorityTransBack(String value) {
            mPrefs.edit().putString("apps_priority_trans_back", value).apply();
        }

        public String getAppsPriority() {
            return mPrefs.getString("apps_priority", "");
        }

        public void setAppsPriority(String value) {
            mPrefs.edit().putString("apps_priority", value).apply();
        }

        public long getLastPriorityUpdateSuccessTime() {
            return mPrefs.getLong("last_priority_update_success_time", 0);
        }

        public void setLastPriorityUpdateSuccessTime(long time) {
            mPrefs.edit().putLong("last_priority_update_success_time", time).apply();
        }

        public long getLastPriorityUpdateFailTime() {
            return mPrefs.getLong("last_priority_update_fail_time", 0);
        }

        public void setLastPriorityUpdateFailTime(long time) {
            mPrefs.edit().putLong("last_priority_update_fail_time", time).apply();
        }
    }
}
