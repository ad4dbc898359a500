package com.daltedex.presentation.service.history;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the presentation service remembers across runs: per-feature values (e.g. the last click),
 * each toast's state, and for each third-party push service its token and whether the token was
 * sent to the server.
 */
public class PresentHistoryManager {

    public static final String LAST_CLICK_TIMESTAMP = "last_click_timestamp";

    private final SharedPreferences mPrefs;

    public PresentHistoryManager(Context context) {
        mPrefs = context.getSharedPreferences("present_history", Context.MODE_PRIVATE);
    }

    public long getFeatureSettingLong(String featureId, String key) {
        return mPrefs.getLong("feature." + featureId + "." + key, 0);
    }

    public void setFeatureSettingLong(String featureId, String key, long value) {
        mPrefs.edit().putLong("feature." + featureId + "." + key, value).apply();
    }

    public int getToastState(String toastId) {
        return mPrefs.getInt("toast." + toastId, 0);
    }

    public void setToastState(String toastId, int state) {
        mPrefs.edit().putInt("toast." + toastId, state).apply();
    }

    public boolean getSendToServerResult(String type) {
        return mPrefs.getBoolean("sent." + type, false);
    }

    public void setSendToServerResult(String type, boolean sent) {
        mPrefs.edit().putBoolean("sent." + type, sent).apply();
    }

    public String getThirdpartyToken(String type) {
        return mPrefs.getString("token." + type, null);
    }

    public void setThirdpartyToken(String type, String token) {
        mPrefs.edit().putString("token." + type, token).apply();
    }
}
