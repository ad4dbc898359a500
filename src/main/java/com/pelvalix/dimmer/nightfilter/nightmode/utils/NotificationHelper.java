package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Notification builders on the app's channels: ScreenDimmer_Polling, ScreenDimmer_Popup,
 * ScreenDimmer_Update and ScreenDimmer_Service.
 */
public class NotificationHelper {

    /**
     * A builder on the given channel, creating the channel first from Android O on. The ongoing
     * notification's channels (Update, Service) are quiet.
     */
    public NotificationCompat.Builder buildNotification(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when missing. Once it exists, its importance stays as
            // the user left it.
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                boolean quiet = "ScreenDimmer_Update".equals(channelId) || "ScreenDimmer_Service".equals(channelId);
                // The channel id is also the name the user sees.
                manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                        quiet ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // Before Android O the builder ignores the channel id.
        return new NotificationCompat.Builder(context, channelId);
    }
}
