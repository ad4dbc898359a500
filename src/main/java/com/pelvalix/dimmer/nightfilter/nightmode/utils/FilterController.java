package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.WindowManager;

import com.common.service.compat.ServiceStarter;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;
import com.pelvalix.dimmer.nightfilter.nightmode.db.DataBaseManager;
import com.pelvalix.dimmer.nightfilter.nightmode.db.TimeRecord;
import com.pelvalix.dimmer.nightfilter.nightmode.receiver.PopupViewReceiver;
import com.pelvalix.dimmer.nightfilter.nightmode.service.FilterService;

import java.util.Calendar;

public class FilterController {

    /**
     * A null context falls back to the application; animTime of 0 or less becomes 500 ms.
     */
    public static void startFilterWithAnim(Context context, int brightness, int colorIndex, long animTime) {

        if (context == null) {
            context = bbase.app();
        }

        Intent filterServiceIntent = new Intent(context, FilterService.class);
        filterServiceIntent.putExtra("action", "start");
        filterServiceIntent.putExtra("brightness", brightness);
        filterServiceIntent.putExtra("color", colorIndex);
        filterServiceIntent.putExtra("anim_time", animTime <= 0 ? 500 : animTime);
        ServiceStarter.getInstance().startService(context, FilterService.class, filterServiceIntent);
    }

    public static void startFilter(Context context, int brightness, int colorIndex) {
        startFilterWithAnim(context, brightness, colorIndex, 0);
    }

    public static void startFilterWithSettings(Context context) {
        int brightness = PreferenceSettings.getBrightness();
        int color = PreferenceSettings.getColorPickIndex();
        startFilter(context, brightness, color);
    }

    public static void stopFilter(Context context) {
        Intent filterServiceIntent = new Intent(context, FilterService.class);
        filterServiceIntent.putExtra("action", "stop");
        ServiceStarter.getInstance().startService(context, FilterService.class, filterServiceIntent);
    }

    /**
     * Only "from_silent_check" updates the popup slot 3000; other sources just toggle the service
     * state.
     */
    public static void switchSilentPopup(Context context, boolean state, String from) {
        if ("from_silent_check".equals(from)) {
            if (state) {
                PopupManager.getInstance().setCurrentShowing(PopupManager.SILENT);
            } else {
                PopupManager.getInstance().clearCurrentShowing(PopupManager.SILENT);
            }
        }
        Intent intent = new Intent(context, FilterService.class);
        intent.putExtra("action", "switch_silent_popup_state");
        intent.putExtra("silent_balloon_state", state);
        intent.putExtra("silent_popup_from", from);
        ServiceStarter.getInstance().startService(context, FilterService.class, intent);
    }

    public static void switchRelaxPopup(Context context, boolean state) {
        if (state) {
            PopupManager.getInstance().setCurrentShowing(PopupManager.RELAX);
        } else {
            PopupManager.getInstance().clearCurrentShowing(PopupManager.RELAX);
        }

        Intent intent = new Intent(context, FilterService.class);
        intent.putExtra("action", "switch_relax_popup_state");
        intent.putExtra("relax_popup_state", state);
        ServiceStarter.getInstance().startService(context, FilterService.class, intent);
    }

    public static void switchReportPopup(Context context, boolean state) {
        if (state) {
            PopupManager.getInstance().setCurrentShowing(PopupManager.REPORT);
        } else {
            PopupManager.getInstance().clearCurrentShowing(PopupManager.REPORT);
        }
        Intent intent = new Intent(context, FilterService.class);
        intent.putExtra("action", "action_switch_report_popup_state");
        intent.putExtra("report_popup_state", state);
        ServiceStarter.getInstance().startService(context, FilterService.class, intent);
    }

    private static int getOverlayWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            // Before API 26 the older system overlay type is used, since TYPE_APPLICATION_OVERLAY
            // exists only from API 26.
            return WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
    }

    // Falls back to a toast window when overlays can't be drawn
    public static int resolveWindowType(Context context) {
        if (DensityUtils.canDrawOverlays(context)) {
            return getOverlayWindowType();
        }
        return WindowManager.LayoutParams.TYPE_TOAST;
    }

    public static void sendNotificationUpdate(Context context) {
        Intent intent = new Intent();
        intent.setAction("sd_notification_update");
        context.sendBroadcast(intent);
    }

    public static void disableAlwaysShowNotification(Context context) {
        Intent intent = new Intent("sd_notification_update");
        SharePreUtils.getInstance(context).putBoolean("always_show_notification", false);
        context.sendBroadcast(intent);
    }

    public static void scheduleSilentPopupHide(Context context) {

        Intent intentToFire = new Intent();
        intentToFire.setClass(context, PopupViewReceiver.class);
        intentToFire.setAction("action_hide_silent_popup");
        intentToFire.setData(Uri.parse("action_hide_silent_popup"));

        // The previous alarm is cancelled first so only one hide alarm stays pending.
        AlarmScheduler.cancelAlarmWithAction(context, PopupViewReceiver.class, "action_hide_silent_popup", "action_hide_silent_popup");
        AlarmScheduler.scheduleAlarm(context, "07:00", intentToFire);
    }

    public static void schedulePopupAction(Context context, String time, String action) {

        Intent intentToFire = new Intent();
        intentToFire.setClass(context, PopupViewReceiver.class);
        intentToFire.setAction(action);
        intentToFire.setData(Uri.parse(action));

        AlarmScheduler.cancelAlarmWithAction(context, PopupViewReceiver.class, action, action);
        AlarmScheduler.scheduleAlarm(context, time, intentToFire);
    }

    public static void recordUsageDay() {
        int lastDay = SharePreUtils.getInstance().getInt("last_usage_day_record_day", 0);
        // The date as year * 1000 + day of year (e.g. 2024032), so the same weekday a week later
        // counts as a new day.
        Calendar now = Calendar.getInstance();
        int currentDay = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        if (lastDay != currentDay) {
            SharePreUtils.getInstance().putInt("last_usage_day_record_day", currentDay);
            int days = SharePreUtils.getInstance().getInt("filter_use_days", 0);
            days++;
            SharePreUtils.getInstance().putInt("filter_use_days", days);
        }
    }

    /**
     * Only starts the filter and never stops it. For windows past midnight, e.g. 22:00..07:00, it
     * is on unless now falls between stop and start. The alarms, which a reboot drops, are set
     * again.
     */
    public static void refreshAutoFilterSchedule(Context context) {
        final boolean is_auto_switch = PreferenceSettings.isAutoSwitch();
        if (is_auto_switch) {
            AlarmScheduler.cancelAutomaticAlarms(context);
            AlarmScheduler.scheduleAutomaticAlarms(context);
            Calendar current = Calendar.getInstance();
            String starttime = SharePreUtils.getInstance(context).getString("auto_start_time", "22:00");
            String starttimeArray[] = starttime.split(":");
            Calendar startTime = Calendar.getInstance();
            startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(starttimeArray[0]));
            startTime.set(Calendar.MINUTE, Integer.parseInt(starttimeArray[1]));
            String stoptime = SharePreUtils.getInstance(context).getString("auto_stop_time", "07:00");
            String stoptimeArray[] = stoptime.split(":");
            Calendar stopTime = Calendar.getInstance();
            stopTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stoptimeArray[0]));
            stopTime.set(Calendar.MINUTE, Integer.parseInt(stoptimeArray[1]));
            // Both times keep the current seconds and milliseconds, so an exact minute boundary
            // can fall on either side.
            if (startTime.before(stopTime)) {
                if (current.after(startTime) && current.before(stopTime)) {
                    FilterController.startFilterWithSettings(context);
                }
            } else {
                if (!(current.after(stopTime) && current.before(startTime))) {
                    FilterController.startFilterWithSettings(context);
                }
            }
        }
    }

    public static void recordEnterMain() {
        long last_enter_time = SharePreUtils.getInstance().getLong("last_record_enter_main", 0);
        // True when the last entry was yesterday, which extends the streak; an entry earlier today
        // changes nothing, and an older one resets to 1.
        if (DateUtils.isToday(last_enter_time + DateUtils.DAY_IN_MILLIS)) {
            int continuous = SharePreUtils.getInstance().getInt("continuous_use", 0);
            SharePreUtils.getInstance().putInt("continuous_use", continuous + 1);
            SharePreUtils.getInstance().putLong("last_record_enter_main", System.currentTimeMillis());
        } else if (!DateUtils.isToday(last_enter_time)) {
            SharePreUtils.getInstance().putInt("continuous_use", 1);
            SharePreUtils.getInstance().putLong("last_record_enter_main", System.currentTimeMillis());
        }
    }

    public static void showReportNotification(Context context) {
        Intent intent = new Intent(context, PopupViewReceiver.class);
        intent.setAction("action_show_report_notification");
        context.sendBroadcast(intent);
    }

    public static void showRelaxNotification(Context context) {
        Intent intent = new Intent(context, PopupViewReceiver.class);
        intent.setAction("action_show_relax_notification");
        context.sendBroadcast(intent);
    }

    public static boolean isAlive() {
        return SharePreUtils.getInstance().getBoolean("alive", false);
    }

    public static boolean isDisabled() {
        return false;
    }

    /**
     * No purchase exists in the app, so no user is VIP.
     */
    public static boolean isVip() {
        return false;
    }

    /**
     * No setting turns off the auto-close after three days without use.
     */
    public static boolean isAutoCloseDisabled() {
        return false;
    }

    /**
     * Marks the filter off at once; the overlay goes when FilterService stops or is told to stop.
     */
    public static void turnOff() {
        SharePreUtils.getInstance().putBoolean("alive", false);
    }

    public static void stopFilterService(Context context) {
        context.stopService(new Intent(context, FilterService.class));
    }

    /**
     * Switches the filter on or off, recording the source of the change.
     */
    public static void setFilterSwitch(Context context, boolean on, String from) {
        bbase.usage().record(on ? "filter_switch_on" : "filter_switch_close", from);
        if (on) {
            startFilterWithSettings(context);
        } else {
            stopFilter(context);
        }
    }

    public static boolean isAllNotificationHidden() {
        return SharePreUtils.getInstance().getBoolean("hide_all_notification", false);
    }

    public static void enterCyMode() {
        bbase.usage().record("enter_cy_mode", DefaultFlag.getValue());
        SharePreUtils.getInstance().putBoolean("hide_all_notification", true);
    }

    public static void exitCyMode() {
        bbase.usage().record("exit_cy_mode", DefaultFlag.getValue());
        SharePreUtils.getInstance().putBoolean("hide_all_notification", false);
    }

    public static int getProtectedPercentYesterday(Context context){
        DataBaseManager dataBaseManager = DataBaseManager.getInstance(context);
        Calendar calendar = DayUtils.getToday();
        calendar.add(Calendar.DATE, -1);
        // Records are keyed by Date.toString() of yesterday's date, so lookups depend on the
        // default locale and time zone.
        TimeRecord timeRecord = dataBaseManager.getTimeRecord(calendar.getTime().toString(), 0L);
        if (timeRecord == null) {
            return 0;
        }
        Long unprotected_time = timeRecord.getUnprotected_time();
        Long protected_time = timeRecord.getProtected_time();
        // Avoids division by zero when nothing was recorded.
        if (unprotected_time + protected_time == 0) {
            return 0;
        }
        // Float percentage truncated, e.g. 3 of 4 hours gives 75; the clamps guard against
        // negative stored values.
        int percent = (int) ((protected_time * 1.0f) / (protected_time + unprotected_time) * 100);
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        return percent;
    }

    public static boolean isContinuousUse() {
        int continuous = SharePreUtils.getInstance().getInt("continuous_use", 0);
        return continuous >= 3;
    }
}
