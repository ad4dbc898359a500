package com.daltedex.presentation.sdk;

/**
 * Stand-in for the presentation SDK's (the maker's promotion service) action driver type: what
 * the host does when a promotion acts.
 */
public interface IActionDriver {

    boolean openUrl(String url, String title, boolean extraOpen);

    void autoInstall(String url);

    void close(String toastId);

    void showActionConfirmDialog(String toastId, String param);

    String getNonWifiMessage();

    String getDownloadConfirmMessage();

    boolean changeBoolSetting(String key, boolean value, boolean needRestart);

    boolean changeIntSetting(String key, int value, boolean needRestart);

    boolean changeLongSetting(String key, long value, boolean needRestart);

    boolean changeStringSetting(String key, String value, boolean needRestart);

    void contentUpdated();

    void saveTypeUsage(String packageName, String typeName, String parms);

    int launchApp(String packageName, String fullClassName, String action, String data, String altDeeplink, boolean altUrl);

    boolean sendBroadcast(String action, String packageName, String className, String data);

    boolean handleUninstallApp(String processModule, String packageName, String extra);

    void download(int downloadType, String url, String md5, String md5Algo, boolean forcedPrompt);

    void search(String query);
}
