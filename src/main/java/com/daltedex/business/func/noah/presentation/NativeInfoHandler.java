/*
 * Answers the presentation SDK's questions about the host app. Typed settings are read from the
 * same SharePreUtils store that ActionDriver writes. The remaining methods return fixed answers:
 * null paths, permissive show checks, zero quiet days and a one-hour update interval. An instance
 * is handed to PresentationManager.startWork together with an ActionDriver.
 */
package com.daltedex.business.func.noah.presentation;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.presentation.sdk.INativeAppInfo;

public class NativeInfoHandler implements INativeAppInfo {
    /**
     * Fetched once at construction, so every getter reads the shared preferences store through the
     * same object.
     */
    private SharePreUtils mSettings;
    private Context mContext;

    public NativeInfoHandler(Context context) {
        mContext = context;
        mSettings = SharePreUtils.getInstance(context);
    }

    @Override
    public String getTPConfigPath() {
        return null;
    }

    @Override
    public String getLocalConfigPath() {
        return null;
    }

    @Override
    public int getIntSetting(String key) {
        // A missing key reads as 0, null, 0L or false respectively, so the SDK cannot tell an
        // absent setting from one stored with that default value.
        return mSettings.getInt(key, 0);
    }

    @Override
    public String getStringSetting(String key) {
        return mSettings.getString(key, null);
    }

    @Override
    public long getLongSetting(String key) {
        return mSettings.getLong(key, 0L);
    }

    @Override
    public boolean getBoolSetting(String key) {
        return mSettings.getBoolean(key, false);
    }

    @Override
    public long getFirstInstallTimestamp() {
        // This is also 0 when no install time has been stored under this key.
        return mSettings.getLong("FIRST_INSTALL_TIME", 0L);
    }

    @Override
    public String getCustomStoragePath() {
        return null;
    }

    @Override
    public EditorInfo getCurrentEditorInfo() {
        return null;
    }

    @Override
    public boolean canCreateDesktopshortcut() {
        // Shortcuts, toasts, extensions and self-shown points are all allowed here, while holder
        // points are always refused.
        return true;
    }

    @Override
    public boolean canToastShow(String toastId, String packageName) {
        return true;
    }

    @Override
    public boolean canExtend(String toastId, String packageName) {
        return true;
    }

    @Override
    public boolean canPointSelfShow(String pointId, String activity) {
        return true;
    }

    @Override
    public boolean canPointHolderShow(String holderClassName, String activity, String packageName) {
        return false;
    }

    @Override
    public int getInitialQuietDays() {
        return 0;
    }

    @Override
    public int getInitialMobileQuietDays() {
        return 0;
    }

    @Override
    public long getUpdateCheckInterval() {
        // 1000 ms × 60 × 60 = 3,600,000 ms, which is one hour.
        return 1000 * 60 * 60;
    }

    @Override
    public String getHostPackageName() {
        return mContext.getPackageName();
    }
}
