/*
 * Carries out actions that the presentation SDK asks the host app to perform. These include
 * opening pages in PresentationWebViewActivity, launching or uninstalling apps, showing a confirm
 * screen, writing settings through SharePreUtils and recording usage. PresentationClient.start
 * hands an instance to PresentationManager.startWork. Several methods call back into the
 * PresentationClient singleton to cancel or refresh the status-bar notification. Every activity
 * launch adds FLAG_ACTIVITY_NEW_TASK because the stored context need not be an activity.
 * NativeInfoHandler reads settings from the same SharePreUtils store, so a value written here is
 * what the SDK reads back later.
 */
package com.daltedex.business.func.noah.presentation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.presentation.sdk.IActionDriver;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.presentation.sdk.utils.ActionDriverHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDriver implements IActionDriver {
    /**
     * Context used for every launch, resource lookup and settings call; PresentationClient passes
     * its application context.
     */
    private Context mContext;

    public ActionDriver(Context context) {
        mContext = context;
    }

    @Override
    public boolean openUrl(String url, String title, boolean extraOpen) {
        // The explicit component plus setPackage keeps the intent inside this app; when title is
        // null the web activity removes its title bar, and extraOpen is not read.
        Intent intent = new Intent(mContext, PresentationWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PresentationClient.EXTRA_STRING_URL, url);
        intent.putExtra(PresentationClient.EXTRA_STRING_TITLE, title);
        intent.setPackage(mContext.getPackageName());
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
        }
        // False is returned only when the activity cannot be resolved; any other exception from
        // startActivity propagates to the caller.
        return false;
    }

    @Override
    public void autoInstall(String url) {
        // The APK install is started first, and only then is the start reported to the SDK with
        // the same url.
        ActionDriverHelper.installApk(mContext, url);
        PresentationManager.installStarted(url);
    }

    @Override
    public void close(String toastId) {
        // The status-bar notification is removed locally before the SDK is told that the toast is
        // closed.
        PresentationClient.getInstance(mContext).cancelNotification(toastId);
        PresentationManager.closed(toastId);
    }

    @Override
    public void showActionConfirmDialog(String toastId, String param) {

        // param becomes the confirm text shown by ActionConfirmActivity, sent together with the
        // toast id.
        Intent intent = new Intent(mContext, ActionConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PresentationClient.EXTRA_STRING_TOAST_ID, toastId);
        intent.putExtra(PresentationClient.EXTRA_STRING_ACTION_CONFIRM_TEXT, param);
        intent.setPackage(mContext.getPackageName());
        mContext.startActivity(intent);

    }

    @Override
    public String getNonWifiMessage() {
        return mContext.getResources().getString(R.string.presentation_download_non_wifi_reminder_msg);
    }

    @Override
    public String getDownloadConfirmMessage() {
        return mContext.getResources().getString(R.string.presentation_download_confirm_msg);
    }

    @Override
    public boolean changeBoolSetting(String key, boolean value, boolean needRestart) {
        // The write always reports success and needRestart is not read, so the new value only
        // takes effect where the SDK next reads it through NativeInfoHandler.
        SharePreUtils.getInstance(mContext).putBoolean(key, value);
        bbase.loge("changeBoolSetting->" + key + "<>" + value);
        return true;
    }

    @Override
    public boolean changeIntSetting(String key, int value, boolean needRestart) {
        SharePreUtils.getInstance(mContext).putInt(key, value);
        bbase.loge("changeIntSetting->" + key + "<>" + value);
        return true;
    }

    @Override
    public boolean changeLongSetting(String key, long value, boolean needRestart) {
        SharePreUtils.getInstance(mContext).putLong(key, value);
        bbase.loge("changeLongSetting->" + key + "<>" + value);
        return true;
    }

    @Override
    public boolean changeStringSetting(String key, String value, boolean needRestart) {
        SharePreUtils.getInstance(mContext).putString(key, value);
        bbase.loge("changeStringSetting->" + key + "<>" + value);
        return true;
    }

    @Override
    public void contentUpdated() {
        // Called when the SDK has new content; it rebuilds the status-bar notification from the
        // SDK's current toast.
        PresentationClient.getInstance(mContext).checkStatusToast();
    }

    @Override
    public void saveTypeUsage(String packageName, String typeName, String parms) {
        // Each top-level key of the JSON string parms is copied into the map, and nested objects
        // stay as JSONObject values. If parms cannot be parsed, the map stays empty and the usage
        // is still recorded.
        Map<String, Object> infos = new HashMap<>();
        try {
            JSONObject jobject = new JSONObject(parms);
            Iterator<?> keys = jobject.keys();
            while (keys != null && keys.hasNext()) {
                String key = String.valueOf(keys.next());
                Object value = jobject.get(key);
                infos.put(key, value);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        bbase.loge("saveTypeUsage->" + typeName);
        bbase.usage().recordByType(packageName, typeName, infos);
    }

    /**
     * @return 1 if the app was launched, 2 if the alternative url was opened in the web view,
     * 3 if the alternative deeplink was opened, 0 if all of these failed
     */
    @Override
    public int launchApp(final String packageName, final String fullClassName,
                         final String action, final String data, String altDeeplink, boolean altUrl) {
        // The direct launch is tried first, and the fallback runs only when it fails. altUrl then
        // chooses between the in-app web view (result 2) and a system ACTION_VIEW of the deeplink
        // (result 3). For example, a missing app with altUrl false and a resolvable deeplink gives
        // 3.
        boolean ok = ActionDriverHelper.launchApp(mContext, packageName, fullClassName, action, data);
        if (ok) {
            return 1;
        } else {
            if (altUrl) {
                if (openUrl(altDeeplink, null, false)) {
                    return 2;
                }
            } else {
                // No package is set, so any installed app that handles the deeplink's scheme can
                // receive it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(altDeeplink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                    return 3;
                } catch (ActivityNotFoundException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            return 0;
        }
    }

    @Override
    public boolean sendBroadcast(String action, String packageName, String className,
                                 String data) {
        return ActionDriverHelper.sendBroadcast(mContext, action, packageName, className, data);
    }

    /**
     * Asks the user to uninstall the package (the system's uninstall screen); false when it cannot
     * be shown.
     */
    @Override
    public boolean handleUninstallApp(String processModule, String packageName, String extra) {
        // ACTION_DELETE with a "package:" URI opens the system uninstall prompt for that package;
        // processModule and extra are not read.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public void download(int downloadType, String url, String md5, String md5Algo, boolean forcedPrompt) {

    }

    @Override
    public void search(String query) {

    }
}
