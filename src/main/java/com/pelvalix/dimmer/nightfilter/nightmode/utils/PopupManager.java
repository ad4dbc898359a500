package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.AutoOptimizationActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.core.PollingTask;

/**
 * Decides which reminder may show, one at a time, by slot: 2000 the daily report popup, 3000 the
 * night silent ball, 4000 the optimisation screen after unlock, 5000 the relax popup. Nothing
 * shows while all notifications are hidden. The cool-downs count from the last_*_time settings
 * that FilterService resets when it starts.
 */
public class PopupManager {

    /**
     * Slot ids are compared with currentShowing, where 0 means none, so no slot may be 0.
     */
    public static final int REPORT = 2000;
    public static final int SILENT = 3000;
    public static final int OPTIMIZATION = 4000;
    public static final int RELAX = 5000;

    /**
     * At most one silent reminder a night.
     */
    private static final long SILENT_POPUP_INTERVAL = 12 * DateUtils.HOUR_IN_MILLIS;
    /**
     * No silent reminder within an hour of the user switching the filter off.
     */
    private static final long FILTER_CLOSE_INTERVAL = DateUtils.HOUR_IN_MILLIS;
    /**
     * At most one optimisation screen an hour.
     */
    private static final long USER_PRESENT_INTERVAL = DateUtils.HOUR_IN_MILLIS;
    /**
     * The optimisation screen carries an ad: none in the first day (from ad_present_silent_time).
     */
    private static final long AD_SILENT_PERIOD = DateUtils.DAY_IN_MILLIS;

    private static PopupManager sInstance;

    /**
     * The slot on screen, 0 for none.
     */
    private int currentShowing;

    public static synchronized PopupManager getInstance() {
        if (sInstance == null) {
            sInstance = new PopupManager();
        }
        return sInstance;
    }

    private PopupManager() {
    }

    /**
     * True when no other reminder is on screen and notifications are not all hidden.
     */
    public boolean canShow(int id) {
        // The slot already on screen may ask again, so a repeat show of the same reminder passes.
        return (currentShowing == 0 || currentShowing == id) && !FilterController.isAllNotificationHidden();
    }

    public void setCurrentShowing(int id) {
        // Overwrites any slot without checking canShow.
        currentShowing = id;
    }

    public void clearCurrentShowing(int id) {
        // Only the owner clears the slot. A late clear from another reminder leaves the current
        // one in place.
        if (currentShowing == id) {
            currentShowing = 0;
        }
    }

    /**
     * The silent reminder after unlock: at night with the filter off.
     */
    public boolean canShowSilentPopup() {
        SharePreUtils prefs = SharePreUtils.getInstance();
        // A time never stored reads as 0, so the first check passes its cool-down.
        long now = System.currentTimeMillis();
        return canShow(SILENT) && !FilterController.isAlive() && PollingTask.isNightHours()
                && now - prefs.getLong("last_show_silent_popup_time", 0L) >= SILENT_POPUP_INTERVAL
                && now - prefs.getLong("last_filter_close_time", 0L) >= FILTER_CLOSE_INTERVAL;
    }

    /**
     * The optimisation screen after unlock, which re-applies the filter: only while it is on.
     */
    public boolean canShowUserPresentDialog() {
        SharePreUtils prefs = SharePreUtils.getInstance();
        long now = System.currentTimeMillis();
        // With no ad_present_silent_time stored (0), the one-day wait is already over.
        return canShow(OPTIMIZATION) && FilterController.isAlive()
                && now - prefs.getLong("last_show_user_present_dialog_time", 0L) >= USER_PRESENT_INTERVAL
                && now - prefs.getLong("ad_present_silent_time", 0L) >= AD_SILENT_PERIOD;
    }

    /**
     * Called on each poll: the fatigue reminder after 30 minutes of screen use, at most every 30
     * minutes and 6 times a day.
     */
    public void updatePopup(int id) {
        // Called with any id, only RELAX acts.
        if (id == RELAX && PreferenceSettings.isFatigueReminder()
                && PollingTask.isScreenOpenLong() && PollingTask.shouldShowRelaxDialog()) {
            showPopup(RELAX);
        }
    }

    /**
     * The overlay popups need the overlay permission; without it the report and relax reminders
     * come as notifications.
     */
    public void showPopup(int id) {
        // Checked again because another reminder may have taken the slot since the caller's check.
        if (!canShow(id)) {
            return;
        }
        Context context = bbase.app();
        SharePreUtils prefs = SharePreUtils.getInstance();
        // SILENT has no case, so asking for it here shows nothing.
        switch (id) {
            case REPORT:
                if (DensityUtils.canDrawOverlays(context)) {
                    FilterController.switchReportPopup(context, true);
                } else {
                    FilterController.showReportNotification(context);
                }
                break;
            case OPTIMIZATION:
                // Stored before the launch, so the hour's cool-down starts even if the launch
                // fails.
                prefs.putLong("last_show_user_present_dialog_time", System.currentTimeMillis());
                AutoOptimizationActivity.launch(context);
                break;
            case RELAX:
                // The session count sets the minutes shown: 1 → 30, 2 → 60 ...
                prefs.putInt("relax_dialog_show_times", prefs.getInt("relax_dialog_show_times", 0) + 1);
                // Counted before either the popup or the notification appears, so both forms use
                // one of the day's shows.
                prefs.putInt("relax_dialog_show_times_today", prefs.getInt("relax_dialog_show_times_today", 0) + 1);
                // The 30-minute spacing counts from here.
                prefs.putLong("last_relax_dialog_show_time", System.currentTimeMillis());
                if (DensityUtils.canDrawOverlays(context)) {
                    FilterController.switchRelaxPopup(context, true);
                } else {
                    FilterController.showRelaxNotification(context);
                }
                break;
        }
    }

    /**
     * Does not reset currentShowing; clearCurrentShowing does that. OPTIMIZATION has no case.
     */
    public void hidePopup(int id) {
        Context context = bbase.app();
        switch (id) {
            case REPORT:
                FilterController.switchReportPopup(context, false);
                break;
            case SILENT:
                FilterController.switchSilentPopup(context, false, "from_silent_check");
                break;
            case RELAX:
                FilterController.switchRelaxPopup(context, false);
                break;
        }
    }
}
