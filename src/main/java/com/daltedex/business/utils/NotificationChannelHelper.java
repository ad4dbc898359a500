package com.daltedex.business.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.daltedex.business.R;
import com.daltedex.business.bbase;

/**
 * The SDK's notification channel, made on first use (Android 8 and later).
 */
public class NotificationChannelHelper {

    private static final String DEFAULT_CHANNEL_ID = "bbase_default";

    public static String getDefaultChannelId() {
        // Channels exist only from Android 8; below that the id is merely returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) bbase.app().getSystemService(Context.NOTIFICATION_SERVICE);
            // Made only when missing, so the user's later changes to the channel are kept.
            if (nm != null && nm.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID,
                        bbase.app().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return DEFAULT_CHANNEL_ID;
    }
}
