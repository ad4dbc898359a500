/*
 * Builds the ongoing filter notification and reacts to the buttons on it. An update request
 * rebuilds or cancels the notification; the minus and plus actions step the stored brightness by 5
 * within 0 to 100 and restart the filter; the enable action starts it. The built Notification is
 * not posted here but handed to the NotificationListener from the constructor, where null means
 * cancel. A custom RemoteViews layout is used only when a one-time trial inflation succeeded and
 * the stored can_show_custom_notification flag is still true; otherwise plain text is built on the
 * same Builder.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.InflateException;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.crashlytics.android.Crashlytics;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.listener.NotificationListener;
import com.pelvalix.dimmer.nightfilter.nightmode.fragment.NightFilterFragment;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.NotificationHelper;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;

public class UpdateReceiver extends BroadcastReceiver {
    /**
     * Receives each built notification, or null to cancel. When it is null, show and cancel do
     * nothing beyond building.
     */
    private NotificationListener updateCallback;

    private SharePreUtils prefs;
    private Context appContext;
    private RemoteViews remoteViews;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Static, so the trial inflation runs once per process and all instances share its result.
     * Null means not yet tested.
     */
    private static Boolean customViewSupported;

    public UpdateReceiver(Context appContext, NotificationListener updateCallback) {
        this.appContext = appContext;
        this.updateCallback = updateCallback;
        this.prefs = SharePreUtils.getInstance(appContext);

        // Replaces the process-wide default handler but keeps the previous one, captured before
        // the replacement. Exceptions whose message lacks the package's bad-notification text are
        // forwarded to it. On a match, can_show_custom_notification is stored as false and a
        // rebuilt notification is handed to the callback, which now takes the plain-text branch.
        // Each new instance wraps the handler installed before it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (e.getMessage() != null
                        && e.getMessage().contains("Bad notification posted from package com.pelvalix.dimmer.nightfilter.nightmode")) {
                    Log.d("remote--", "RemoteServiceException");
                    prefs.putBoolean("can_show_custom_notification", false);
                    showCustomNotification();
                } else {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "sd_notification_update":
                    // The notification is dropped when all notifications are hidden or
                    // always_show_notification is false. The key defaults to true, so an unset key
                    // shows it.
                    if (FilterController.isAllNotificationHidden() || !prefs.getBoolean("always_show_notification", true)) {
                        cancelNotification();
                    } else {
                        showCustomNotification();
                    }
                    break;
                case "sd_notification_alpha_sub":
                    NightFilterFragment.broadcastSwitchState(appContext);
                    // Steps of 5 are clamped to 0..100: 3 − 5 → 0 and 98 + 5 → 100. The filter is
                    // restarted only after the new value is stored.
                    PreferenceSettings.setBrightness(Math.max(PreferenceSettings.getBrightness() - 5, 0));
                    FilterController.startFilterWithSettings(appContext);
                    bbase.usage().record("notification_filter_adjust", 2);
                    break;
                case "sd_notification_alpha_add":
                    NightFilterFragment.broadcastSwitchState(appContext);
                    PreferenceSettings.setBrightness(Math.min(PreferenceSettings.getBrightness() + 5, 100));
                    FilterController.startFilterWithSettings(appContext);
                    bbase.usage().record("notification_filter_adjust", 1);
                    break;
                case "sd_notification_enable":
                    FilterController.startFilterWithSettings(appContext);
                    NightFilterFragment.broadcastSwitchState(appContext);
                    bbase.usage().record("notification_filter_on");
                    break;
            }
        }
    }

    private void showCustomNotification() {
        buildNotification();
        // The Builder is reused, so what buildNotification set stays. This call overwrites only
        // the collapsed view from N on, or only the big view before N, with the current
        // remoteViews (null in the plain-text case).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notification = notificationBuilder.setCustomContentView(remoteViews).build();
        } else {
            notification = notificationBuilder.setCustomBigContentView(remoteViews).build();
        }
        if (updateCallback != null) {
            updateCallback.onNotification(notification);
        }
    }

    private void cancelNotification() {
        if (updateCallback != null) {
            updateCallback.onNotification(null);
        }
    }

    private void buildNotification() {
        // The Builder is created once per receiver and reused, and later calls only swap its
        // content. Its tap intent targets NotificationReceiver with action "always", and
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationHelper().buildNotification(appContext, "ScreenDimmer_Update");
            Intent offIntent = new Intent(appContext, NotificationReceiver.class);
            offIntent.setAction("always");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext.getApplicationContext(), 0, offIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.setSmallIcon(R.mipmap.status_bar_icon)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(true);
        }

        // The custom branch needs both the device check and the stored flag. Once the crash
        // handler has stored false, later builds take the plain-text branch.
        if (canUseCustomRemoteViews() && prefs.getBoolean("can_show_custom_notification", true)) {
            buildRemoteViews();
            notification = notificationBuilder.setCustomContentView(remoteViews)
                    .setCustomBigContentView(remoteViews)
                    .build();
        } else {
            // remoteViews is nulled and both custom views are cleared on the reused Builder, so a
            // layout from an earlier custom build does not linger.
            remoteViews = null;
            notification = notificationBuilder.setCustomContentView(null).setCustomBigContentView(null).setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.icon_logo))
                    .setContentTitle(appContext.getText(R.string.app_name))
                    .setContentText(appContext.getText(R.string.notification_text))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(appContext.getText(R.string.notification_text)))
                    .build();
        }
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    }

    private void buildRemoteViews() {
        // The layout follows the filter state: minus/plus buttons and the percent when alive, a
        // single enable button otherwise. The buttons fire implicit broadcasts whose action
        // strings match the cases in onReceive.
        if (FilterController.isAlive()) {
            remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.remote_view_layout_filter_on);

            Intent intent = new Intent("sd_notification_alpha_sub");
            // Request codes 1124, 1125 and 1126 are all different. The minus and plus pending
            // intents are updated in place, while the enable one is recreated with
            // FLAG_CANCEL_CURRENT.
            PendingIntent subPendingIntent = PendingIntent.getBroadcast(appContext, 1125, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            intent = new Intent("sd_notification_alpha_add");
            PendingIntent addPendingIntent = PendingIntent.getBroadcast(appContext, 1126, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews.setOnClickPendingIntent(R.id.alpha_sub_iv, subPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.alpha_add_iv, addPendingIntent);
            remoteViews.setTextViewText(R.id.percent, buildPercentText());
        } else {
            remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.remote_view_layout_filter_off);

            Intent intent = new Intent("sd_notification_enable");
            PendingIntent enablePendingIntent = PendingIntent.getBroadcast(appContext, 1124, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            remoteViews.setOnClickPendingIntent(R.id.toggle_filter, enablePendingIntent);
        }
    }

    private boolean canUseCustomRemoteViews() {
        try {
            // The result is cached in the static field, so a failed trial stays false for the rest
            // of the process.
            if (customViewSupported == null) {
                RemoteViews temp = new RemoteViews(appContext.getPackageName(), R.layout.remote_view_layout_filter_off);
                FrameLayout root = new FrameLayout(appContext);
                // Trial inflation to find out whether custom notification layouts work on this device
                temp.apply(appContext, root);
                customViewSupported = true;
            }
        } catch (InflateException e) {
            // Inflation errors are wrapped with a label before logging, while any other exception
            // is logged as it is. Both mark custom views as unsupported.
            Crashlytics.logException(new InflateException("Custom RemoteViews", e));
            customViewSupported = false;
        } catch (Exception e) {
            Crashlytics.logException(e);
            customViewSupported = false;
        }

        return customViewSupported;
    }

    /**
     * Shows the brightness with a half-size percent sign. Example: 40 gives "40%", with the span
     * covering only index 2, the "%".
     */
    public CharSequence buildPercentText() {
        String text = PreferenceSettings.getBrightness() + "%";
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new RelativeSizeSpan(0.5f), text.indexOf("%"), text.indexOf("%") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return ss;
    }
}
