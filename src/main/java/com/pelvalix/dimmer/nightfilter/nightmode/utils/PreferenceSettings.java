package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.R;

/**
 * The user's filter and reminder settings, kept in the SDK's settings file.
 */
public class PreferenceSettings {

    /**
     * Filter strength 0..100; 35 is the strength FilterService assumes when none is given.
     */
    public static int getBrightness() {
        // Each key string is the name stored in the settings file, so renaming a key loses the
        // value users already saved.
        return SharePreUtils.getInstance().getInt("brightness", 35);
    }

    /**
     * The value is stored as given; callers keep it within 0..100.
     */
    public static void setBrightness(int brightness) {
        SharePreUtils.getInstance().putInt("brightness", brightness);
    }

    /**
     * The chosen colour: 1..4 the presets color_picker1..4, 5 the custom colour.
     */
    public static int getColorPickIndex() {
        return SharePreUtils.getInstance().getInt("color_pick_index", 1);
    }

    public static void setColorPickIndex(int index) {
        SharePreUtils.getInstance().putInt("color_pick_index", index);
    }

    /**
     * The custom colour; the first colour of the chooser until one is picked.
     */
    public static int getCustomColor(Context context) {
        // The default is read from the first entry of custom_choose_colors on every call, even
        // when a colour is already stored. Color.parseColor throws IllegalArgumentException if
        // that entry is not a colour string.
        int def = Color.parseColor(context.getResources().getStringArray(R.array.custom_choose_colors)[0]);
        return SharePreUtils.getInstance().getInt("custom_color", def);
    }

    public static void setCustomColor(int color) {
        SharePreUtils.getInstance().putInt("custom_color", color);
    }

    /**
     * The colour of the chosen preset or the custom colour, fully opaque as the overlay draws it.
     */
    public static int getFilterColor(Context context) {
        // Any index outside 2..5 falls back to color_picker1, including the default 1 and any
        // stray stored value.
        switch (getColorPickIndex()) {
            case 2:
                return ContextCompat.getColor(context, R.color.color_picker2);
            case 3:
                return ContextCompat.getColor(context, R.color.color_picker3);
            case 4:
                return ContextCompat.getColor(context, R.color.color_picker4);
            case 5:
                return getCustomColor(context);
            default:
                return ContextCompat.getColor(context, R.color.color_picker1);
        }
    }

    /**
     * The key that UpdateReceiver and FilterService read directly; shown by default.
     */
    public static boolean isAlwaysShowNotification() {
        return SharePreUtils.getInstance().getBoolean("always_show_notification", true);
    }

    public static void setAlwaysShowNotification(boolean show) {
        SharePreUtils.getInstance().putBoolean("always_show_notification", show);
    }

    /**
     * On by default.
     */
    public static boolean isFatigueReminder() {
        return SharePreUtils.getInstance().getBoolean("fatigue_reminder", true);
    }

    public static void setFatigueReminder(boolean enabled) {
        SharePreUtils.getInstance().putBoolean("fatigue_reminder", enabled);
    }

    /**
     * The floating dimmer bubble; off until the user turns it on.
     */
    public static boolean isDimmerPopup() {
        return SharePreUtils.getInstance().getBoolean("dimmer_popup", false);
    }

    public static void setDimmerPopup(boolean enabled) {
        SharePreUtils.getInstance().putBoolean("dimmer_popup", enabled);
    }

    /**
     * The schedule (auto_start_time to auto_stop_time); off until the user turns it on.
     */
    public static boolean isAutoSwitch() {
        return SharePreUtils.getInstance().getBoolean("auto_switch", false);
    }

    public static void setAutoSwitch(boolean enabled) {
        SharePreUtils.getInstance().putBoolean("auto_switch", enabled);
    }

    /**
     * On by default.
     */
    public static boolean isRelaxMusic() {
        return SharePreUtils.getInstance().getBoolean("relax_music", true);
    }

    public static void setRelaxMusic(boolean enabled) {
        SharePreUtils.getInstance().putBoolean("relax_music", enabled);
    }

    /**
     * False until setShownGuidePage(true) has been stored.
     */
    public static boolean isShownGuidePage() {
        return SharePreUtils.getInstance().getBoolean("shown_guide_page", false);
    }

    public static void setShownGuidePage(boolean shown) {
        SharePreUtils.getInstance().putBoolean("shown_guide_page", shown);
    }
}
