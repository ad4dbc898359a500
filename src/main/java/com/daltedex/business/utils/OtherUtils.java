package com.daltedex.business.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps' pages for the SDK.
 */
public class OtherUtils {

    private static final String MARKET_URL = "market://details?id=";
    private static final String PLAY_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the package's store page in the store app, or on the store's web site without one.
     */
    public static void startToStoreByPkg(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + pkg));
        // A start from a non-activity context needs a new task, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent, flags included, with the web page; if nothing handles that either,
            // the exception reaches the caller.
            context.startActivity(intent.setData(Uri.parse(PLAY_WEB_URL + pkg)));
        }
    }
}
