package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Screen density, overlay permission and the system brightness settings.
 */
public class DensityUtils {

    /**
     * Stays 1 until init runs. Before that, dpToPx without a context returns the dp value,
     * rounded.
     */
    private static float sDensity = 1f;

    /**
     * Reads the display density once, before any context is at hand.
     */
    public static void init() {
        // The system's own metrics, which can be read without a context.
        sDensity = Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Uses the context's density, or the one read by init when there is no context.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context != null ? context.getResources().getDisplayMetrics().density : sDensity;
        // Rounded to the nearest pixel; for example, 33 dp at 1.5 gives 49.5 + 0.5, which becomes
        // 50 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Whether the app may draw over other apps; always true before Android M.
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * System screen brightness, 0..255.
     */
    public static int getBrightness(Context context) {
        // 255, full brightness, when the setting is missing.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Sets the system brightness (0..255) and switches to manual mode, so that the value takes
     * effect.
     */
    public static void setBrightness(Context context, int brightness) {
        if (!canWriteSettings(context)) {
            // Without the write-settings right nothing changes and no error is raised.
            return;
        }
        // Manual mode is set first, since in automatic mode the stored level is not what shows.
        setAutoBrightness(context, false);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public static boolean isAutoBrightnessEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static void setAutoBrightness(Context context, boolean enabled) {
        if (!canWriteSettings(context)) {
            return;
        }
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                enabled ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * True when the brightness is set by hand, so the stored level is the one on screen; false in
     * automatic mode.
     */
    public static boolean hasBrightnessAdjSetting(Context context) {
        return !isAutoBrightnessEnabled(context);
    }

    /**
     * Whether the app may change system settings; always true before Android M.
     */
    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /**
     * Opens the system screen that grants this app the right to change system settings.
     */
    public static void openWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // No grant is needed before Android M, so there is no screen to open.
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // When no activity handles the intent, the error is logged and nothing opens.
            context.startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The overlay's colour; with withAlpha, its alpha is the filter strength as FilterService
     * applies it (progress × 0.8).
     */
    public static int getMaskColor(Context context, boolean withAlpha) {
        int color = PreferenceSettings.getFilterColor(context);
        if (!withAlpha) {
            return color;
        }
        // A stored 100 gives an alpha of 204 (80 % of 255), and 50 gives 102.
        int alpha = (int) (PreferenceSettings.getBrightness() * 0.01f * 255 * 0.8f);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
