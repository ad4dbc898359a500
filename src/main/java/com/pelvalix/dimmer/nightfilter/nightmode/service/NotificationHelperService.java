/*
 * Briefly takes the foreground with notification id 4321, the id FilterService uses, and stops
 * itself straight away; FilterService starts it below Android N instead of calling stopForeground.
 * It also builds the service notification.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.NotificationHelper;

public class NotificationHelperService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf is requested right after startForeground, and onDestroy's stopForeground(true)
        // then removes the notification.
        startForeground(4321, buildNotification(this));
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }


    /**
     * Passes "ScreenDimmer_Service" to NotificationHelper, then adds the icon and the localized
     * title and text.
     */
    public static Notification buildNotification(Context context) {
        return new NotificationHelper().buildNotification(context, "ScreenDimmer_Service")
                .setSmallIcon(R.mipmap.status_bar_icon)
                .setContentTitle(context.getResources().getString(R.string.tab_dimmer))
                .setContentText(context.getResources().getString(R.string.notification_content))
                .build();
    }
}
