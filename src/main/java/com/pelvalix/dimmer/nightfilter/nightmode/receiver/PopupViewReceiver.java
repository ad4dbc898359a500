/*
 * Dispatches popup and notification broadcasts by action string. Show and hide actions drive
 * PopupManager or post and cancel notifications; click actions record usage and open an activity.
 * The two notification builders create PendingIntents that target this same receiver with the
 * matching click action, so a tap comes back as action_report_notification_click or
 * action_relax_notification_click. The notification ids 2300 and 2400 are also used as the request
 * codes of those pending intents, and the hide actions cancel the same ids.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.RelaxNoticeActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.WelcomeActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.NotificationHelper;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PopupManager;

public class PopupViewReceiver extends BroadcastReceiver {
    /**
     * Set at the start of every onReceive and read by the two notification builders, which
     * therefore depend on onReceive having stored it first.
     */
    private Context context;
    /**
     * Looked up only once and then reused for as long as this receiver object lives.
     */
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Broadcasts without an action are ignored, and an action not listed in the switch does
        // nothing.
        if (intent.getAction() == null || intent.getAction().isEmpty()) {
            return;
        }
        switch (intent.getAction()) {
            case "action_silent_notification_click":
                bbase.usage().record("silent_notification_click", DefaultFlag.getValue());
                WelcomeActivity.start(context, true);
                break;
            case "action_hide_silent_popup":
                PopupManager.getInstance().hidePopup(PopupManager.SILENT);
                // Hiding the silent popup also cancels notification id 2200.
                notificationManager.cancel(2200);
                break;
            case "action_show_report_popup":
                PopupManager.getInstance().showPopup(PopupManager.REPORT);
                // Re-arms the show for the next 08:00.
                FilterController.schedulePopupAction(context, "08:00", "action_show_report_popup");
                break;
            case "action_hide_report_popup":
                PopupManager.getInstance().hidePopup(PopupManager.REPORT);
                break;
            case "action_show_report_notification":
                showReportNotification();
                bbase.usage().record("report_notification_show", DefaultFlag.getValue());
                break;
            case "action_hide_report_notification":
                notificationManager.cancel(2300);
                break;
            case "action_show_relax_notification":
                showRelaxNotification();
                bbase.usage().record("relax_notification_show", DefaultFlag.getValue());
                break;
            case "action_hide_relax_notification":
                notificationManager.cancel(2400);
                break;
            case "action_report_notification_click":
                bbase.usage().record("report_notification_click", DefaultFlag.getValue());
                Intent mainIntent = new Intent(this.context, WelcomeActivity.class);
                mainIntent.setAction("action_enter_main_from_report");
                // NEW_TASK is required because a receiver's context is not an activity.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(mainIntent);

                break;
            case "action_relax_notification_click":
                bbase.usage().record("relax_notification_click", DefaultFlag.getValue());
                // Resets the show count to 0, which also brings the next relax notification's
                // timer back to 30.
                SharePreUtils.getInstance().putLong("open_screen_time", System.currentTimeMillis());
                SharePreUtils.getInstance().putInt("relax_dialog_show_times", 0);
                // Daily click counter: it is incremented if the last click was today and restarts
                // at 1 otherwise. Example: count 2 with the last click this morning gives 3; a
                // last click yesterday gives 1. The click time is written after the check so the
                // comparison sees the previous click.
                int todayClicks = SharePreUtils.getInstance().getInt("today_click_relax_popup_count", 0);
                if (DateUtils.isToday(SharePreUtils.getInstance().getLong("last_click_relax_popup_time", 0L))) {
                    SharePreUtils.getInstance().putInt("today_click_relax_popup_count", todayClicks + 1);
                } else {
                    SharePreUtils.getInstance().putInt("today_click_relax_popup_count", 1);
                }
                SharePreUtils.getInstance().putLong("last_click_relax_popup_time", System.currentTimeMillis());
                Intent relaxIntent = new Intent(this.context, RelaxNoticeActivity.class);
                // CLEAR_TASK together with NEW_TASK clears any existing task for the activity
                // before it starts fresh.
                relaxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                relaxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(relaxIntent);
                break;
        }
    }

    private void showRelaxNotification() {
        // timer is 30 for a count of 0 and count × 30 otherwise: 0 → 30, 1 → 30, 3 → 90. It is
        // inserted as text into the content string.
        int times = SharePreUtils.getInstance().getInt("relax_dialog_show_times", 0);
        int timer = 30;
        if (times != 0) {
            timer = times * 30;
        }
        String title = context.getString(R.string.relax_notification_title);
        String content = String.format(context.getString(R.string.relax_notification_content), timer + "");
        Intent intent = new Intent(context, PopupViewReceiver.class);
        intent.setAction("action_relax_notification_click");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2400,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationHelper().buildNotification(context, "ScreenDimmer_Popup");
        Notification notification = builder.setSmallIcon(R.mipmap.status_bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_logo))
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(pendingIntent).setAutoCancel(true)
                .build();
        // Posting under the fixed id 2400 replaces any earlier relax notification, and
        // action_hide_relax_notification cancels this same id.
        notificationManager.notify(2400, notification);
    }

    private void showReportNotification() {
        Intent intent = new Intent(context, PopupViewReceiver.class);
        intent.setAction("action_report_notification_click");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2300,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Score bands: 75 or more is positive, 51 to 74 neutral, 50 or less negative. For example
        // 75 → positive, 60 → neutral, 50 → negative.
        int score = FilterController.getProtectedPercentYesterday(context);
        String scoreTip;
        if (score >= 75) {
            scoreTip = context.getString(R.string.report_tip_positive);
        } else if (score > 50) {
            scoreTip = context.getString(R.string.report_tip_neutral);
        } else {
            scoreTip = context.getString(R.string.report_tip_negative);
        }
        // Builds the score title, a colon, the score, the tip and a trailing ">>"; a score of 80
        // gives the title, ": 80 ", the positive tip and " >>".
        String notificationText = context.getString(R.string.report_title_score) + ": " + score + " " + scoreTip + " >>";
        NotificationCompat.Builder builder = new NotificationHelper().buildNotification(context, "ScreenDimmer_Popup");
        Notification notification = builder.setSmallIcon(R.mipmap.status_bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_logo))
                .setContentTitle(context.getText(R.string.daily_report_push))
                .setContentText(notificationText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // The fixed id 2300 replaces earlier report notifications and is the id that
        // action_hide_report_notification cancels.
        notificationManager.notify(2300, notification);
    }
}
