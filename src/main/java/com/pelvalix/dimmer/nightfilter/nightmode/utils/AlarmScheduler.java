package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.receiver.AutomaticChangeReceiver;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmScheduler {

    /**
     * time must be "H:MM"; a bad format throws from split or parseInt. The next such time from now
     * is used, rolling to tomorrow if already passed.
     */
    public static void scheduleAlarm(Context ctx, String time, Intent intentToFire) {

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
        // Second 1 with a one-second margin on now means a time within the next second is pushed a
        // full day ahead.
        calendar.set(Calendar.SECOND, 1);

        GregorianCalendar now = new GregorianCalendar();
        now.add(Calendar.SECOND, 1);
        if (calendar.before(now)) {
            calendar.add(Calendar.DATE, 1);
        }

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 for every alarm: PendingIntents differ only by action and data URI, so
        // the same URI replaces an earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // RTC does not wake the device; the alarm fires when the device is next awake.
            alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Must match the scheduled intent's component and data, with no action, for the cancel to hit
     * the alarm.
     */
    public static void cancelAlarm(Context ctx, Class<?> className, String uri) {
        PendingIntent pending;
        Intent intent = new Intent(ctx, className);
        intent.setData(Uri.parse(uri));
        pending = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pending);
    }

    /**
     * Use this version when the alarm was scheduled with an action, since the action is part of
     * PendingIntent matching.
     */
    public static void cancelAlarmWithAction(Context ctx, Class<?> className, String uri, String action) {
        PendingIntent pending;
        Intent intent = new Intent(ctx, className);
        intent.setAction(action);
        intent.setData(Uri.parse(uri));
        pending = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pending);
    }

    public static void scheduleStartAlarm(Context context) {

        String startTime = SharePreUtils.getInstance().getString("auto_start_time", "22:00");

        scheduleAutomaticOn(startTime, context);
    }

    public static void scheduleAutomaticOn(String startTime, Context context) {

        Intent toFire = new Intent(context, AutomaticChangeReceiver.class);
        toFire.putExtra("automatic", true);
        toFire.putExtra("from", "turnonintent");
        toFire.setData(Uri.parse("automaticon"));
        scheduleAlarm(context, startTime, toFire);
    }

    public static void scheduleAutomaticOff(String stopTime, Context context) {

        Intent toFire = new Intent(context, AutomaticChangeReceiver.class);
        toFire.putExtra("automatic", false);
        toFire.putExtra("from", "turnoffintent");
        toFire.setData(Uri.parse("automaticoff"));
        scheduleAlarm(context, stopTime, toFire);
    }

    public static void scheduleStopAlarm(Context context) {

        String stopTime = SharePreUtils.getInstance().getString("auto_stop_time", "07:00");

        scheduleAutomaticOff(stopTime, context);
    }

    public static void cancelAutomaticAlarms(Context context) {
        cancelAutomaticOn(context);
        cancelAutomaticOff(context);
    }

    public static void scheduleAutomaticAlarms(Context context) {
        scheduleStartAlarm(context);
        scheduleStopAlarm(context);
    }

    public static void cancelAutomaticOn(Context context) {
        cancelAlarm(context, AutomaticChangeReceiver.class, "automaticon");
    }

    public static void cancelAutomaticOff(Context context) {
        cancelAlarm(context, AutomaticChangeReceiver.class, "automaticoff");
    }

}
