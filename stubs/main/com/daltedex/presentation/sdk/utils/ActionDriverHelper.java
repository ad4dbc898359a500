package com.daltedex.presentation.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the presentation SDK's helpers that carry out a promotion's action with plain
 * intents.
 */
public class ActionDriverHelper {

    private static final String TAG = "ActionDriverHelper";

    /**
     * Hands the package's address to the app that views it (the browser downloads it, the
     * installer then asks the user).
     */
    public static void installApk(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "installApk: " + url, e);
        }
    }

    /**
     * Starts the class, else the action, else the launcher activity of the package; false when
     * none can start.
     */
    public static boolean launchApp(Context context, String packageName, String className, String action, String data) {
        Intent intent;
        if (!TextUtils.isEmpty(className)) {
            intent = new Intent().setClassName(packageName, className);
        } else if (!TextUtils.isEmpty(action)) {
            intent = new Intent(action).setPackage(packageName);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            return false;
        }
        if (!TextUtils.isEmpty(data)) {
            intent.setData(Uri.parse(data));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "launchApp: " + packageName, e);
            return false;
        }
    }

    /**
     * Sends the action to the package (to its class when one is named), with data as the intent's
     * data; false when it cannot be sent.
     */
    public static boolean sendBroadcast(Context context, String action, String packageName, String className, String data) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
            if (!TextUtils.isEmpty(className)) {
                intent.setClassName(packageName, className);
            }
        }
        if (!TextUtils.isEmpty(data)) {
            intent.setData(Uri.parse(data));
        }
        try {
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "sendBroadcast: " + action, e);
            return false;
        }
    }
}
