package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.EmailChooser;

/**
 * Screen state and size, and the store and feedback screens.
 */
public class ScreenUtils {

    /**
     * The package name is appended directly after id=.
     */
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) bbase.app().getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as screen off. isInteractive is true while the device is
        // awake for the user.
        return powerManager != null && powerManager.isInteractive();
    }

    /**
     * Real metrics include the status and navigation bars, so this is the full panel size.
     */
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /**
     * The overlay is centred, so twice the taller system bar lets it reach past both edges.
     */
    public static int getOverlayExtraSize(Context context) {
        // For example, a status bar of 63 px and a navigation bar of 126 px give 2 * 126 = 252 px.
        return 2 * Math.max(getStatusBarHeight(context), getSystemDimen(context, "navigation_bar_height"));
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    /**
     * The app's store page: the store app when there is one, else its web page.
     */
    public static Intent getMarketIntent(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity returns null when no installed app handles the market: scheme, so the
        // https page is used instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(PLAY_STORE_URL + packageName));
        }
        return intent;
    }

    /**
     * Lets the user pick a mail app to write to the app's feedback address.
     */
    public static void openFeedback(Context context) {
        new EmailChooser(context, bbase.ibc().getFeedBackEmailAddress()).show();
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    private static int getSystemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name. The bar then counts as 0 px, so
        // getOverlayExtraSize falls back to the other bar.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
