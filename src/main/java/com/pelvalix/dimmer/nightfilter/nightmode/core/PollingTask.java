/*
 * Runs on each framework polling tick. It refreshes the relax popup, records usage and liveness
 * while the screen is on, and logs a once-a-day event after long filter use. It also pulls remote
 * config and turns the filter off after three days without use. State is kept in SharePreUtils
 * keys, several of which are read here but never written here. The static helpers answer timing
 * questions: whether the screen has been on for 30 minutes, the relax-dialog quota and night
 * hours. One helper posts the notification with id 2200, which the auto-off path cancels.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.daemon.IBBasePolling;
import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.fragment.NightFilterFragment;
import com.pelvalix.dimmer.nightfilter.nightmode.receiver.PopupViewReceiver;
import com.pelvalix.dimmer.nightfilter.nightmode.shortcut.ComponentAliasHelper;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.AliveChecker;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.NotificationHelper;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PopupManager;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.ScreenUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.UsageTimeRecorder;

import java.util.Calendar;

public class PollingTask implements IBBasePolling {
    @Override
    public void pollingAction() {
        PopupManager.getInstance().updatePopup(PopupManager.RELAX);
        if (ScreenUtils.isScreenOn()) {
            UsageTimeRecorder.getInstance(bbase.app()).record();
            AliveChecker.getInstance(bbase.app()).check();
        }

        if (FilterController.isAlive()) {
            FilterController.recordUsageDay();

            //记录12小时
            long lastFilterOpenTime = SharePreUtils.getInstance().getLong("last_open_filter_time", System.currentTimeMillis());
            long lastRecodeTime = SharePreUtils.getInstance().getLong("last_recode_used_12_hours_time", 0);
            // 43200000 ms is 12 hours. Example: the filter was opened 13 hours ago and the last
            // record was yesterday, so the event is recorded and stamped now; the next tick sees
            // today's stamp and skips. A stored 0 is never today, so the first qualifying tick
            // records.
            if ((System.currentTimeMillis() - lastFilterOpenTime) > 43200000L && !DateUtils.isToday(lastRecodeTime)) {
                SharePreUtils.getInstance().putLong("last_recode_used_12_hours_time", System.currentTimeMillis());
                bbase.usage().record("used_filter_12_hours", DefaultFlag.getValue());
            }
        }

        bbase.switches().updateConfigFromNet(); //更新配置

        // Auto-off runs only while the auto-close setting is not disabled and the alias component
        // is enabled.
        if (!FilterController.isAutoCloseDisabled() && !ComponentAliasHelper.isComponentDisabled(bbase.app(), ComponentAliasHelper.getAliasComponent(bbase.app()))) {
            //3天不使用，关闭护眼盾
            long lastUseFilterTime = SharePreUtils.getInstance().getLong("last_use_filter_time", 0);
            // 259200000 ms is 72 hours, or three days.
            boolean is3DaysLongTime = (System.currentTimeMillis() - lastUseFilterTime) > 259200000L;
            // A zero timestamp means no use was stored, so nothing is turned off. This early
            // return skips only the auto-off steps; everything earlier in the tick has already
            // run.
            if (lastUseFilterTime == 0 || !is3DaysLongTime) {
                return;
            }
            // Turns the filter state off and stops the service before broadcasting the switch
            // state, so the broadcast follows the change. Notifications and popups are then
            // cleared, and the switch is saved with the source "from_timer".
            FilterController.turnOff();
            FilterController.stopFilterService(bbase.app());
            NightFilterFragment.broadcastSwitchState(bbase.app());
            NotificationManager notificationManager = (NotificationManager) bbase.app().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(2400);
            notificationManager.cancel(2200);
            notificationManager.cancel(2300);
            PopupManager.getInstance().hidePopup(PopupManager.REPORT);
            PopupManager.getInstance().hidePopup(PopupManager.RELAX);
            PopupManager.getInstance().hidePopup(PopupManager.SILENT);
            FilterController.setFilterSwitch(bbase.app(), false, "from_timer");
        }
    }

    @Override
    public void pollingActionByDay(boolean firstDailyStart) {
    }

    public static boolean isScreenOpenLong() {
        long time = SharePreUtils.getInstance().getLong("open_screen_time", 0L);
        // A zero stamp means the screen-on time was never stored, so the result is false. Example:
        // a stamp 20 minutes old gives false, and one 31 minutes old gives true.
        if (time == 0 || System.currentTimeMillis() - time < 30 * 60 * 1000) {
            return false;
        }
        return true;
    }

    public static boolean shouldShowRelaxDialog() {
        long lastRelaxDialogShowTime = SharePreUtils.getInstance().getLong("last_relax_dialog_show_time", 0);
        int relaxDialogShowTimesToday = SharePreUtils.getInstance().getInt("relax_dialog_show_times_today", 0);
        // Example: shown 10 minutes ago gives false. Shown two hours ago, but yesterday, resets
        // the counter to 0 and gives true. Shown two hours ago today with 6 shows gives false. The
        // method never stamps the time or raises the counter.
        if (System.currentTimeMillis() - lastRelaxDialogShowTime < 30 * 60 * 1000) {
            return false;
        } else if (!DateUtils.isToday(lastRelaxDialogShowTime)) {
            SharePreUtils.getInstance().putInt("relax_dialog_show_times_today", 0);
            return true;
        } else {
            return relaxDialogShowTimesToday < 6;
        }
    }

    public static boolean isNightHours() {
        Calendar calendar = Calendar.getInstance();
        // Uses the device's default time zone, and is true from 21:00 through 06:59. For example,
        // 07:00 gives false and 21:00 gives true.
        return calendar.get(Calendar.HOUR_OF_DAY) < 7 || calendar.get(Calendar.HOUR_OF_DAY) >= 21;
    }

    public static void showNotification() {
        NotificationManager mNotificationManager = (NotificationManager) bbase.app().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(bbase.app(), PopupViewReceiver.class);
        intent.setAction("action_silent_notification_click");
        // Because of request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one
        // PendingIntent. A tap sends the silent-click action to PopupViewReceiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(bbase.app(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationHelper().buildNotification(bbase.app().getApplicationContext(), "ScreenDimmer_Polling");
        builder.setSmallIcon(R.mipmap.status_bar_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(bbase.app().getResources(), R.mipmap.icon_logo));
        builder.setContentTitle(bbase.app().getString(R.string.notification_title_on_filter_on));
        builder.setContentText(bbase.app().getString(R.string.notification_text));
        builder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification when tapped. Its id, 2200, is one of those the
        // auto-off path in pollingAction cancels.
        builder.setAutoCancel(true);
        Notification notification = builder.build();

        mNotificationManager.notify(2200, notification);
    }

}
