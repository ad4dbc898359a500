package com.daltedex.presentation.sdk;

import android.view.inputmethod.EditorInfo;

/**
 * Stand-in for the presentation SDK's native app info type: what the host tells the promotion
 * service about itself.
 */
public interface INativeAppInfo {

    String getTPConfigPath();

    String getLocalConfigPath();

    int getIntSetting(String key);

    String getStringSetting(String key);

    long getLongSetting(String key);

    boolean getBoolSetting(String key);

    long getFirstInstallTimestamp();

    String getCustomStoragePath();

    EditorInfo getCurrentEditorInfo();

    boolean canCreateDesktopshortcut();

    boolean canToastShow(String toastId, String packageName);

    boolean canExtend(String toastId, String packageName);

    boolean canPointSelfShow(String pointId, String activity);

    boolean canPointHolderShow(String holderClassName, String activity, String packageName);

    int getInitialQuietDays();

    int getInitialMobileQuietDays();

    long getUpdateCheckInterval();

    String getHostPackageName();
}
