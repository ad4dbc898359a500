/*
 * Declares one callback that receives an Android Notification object.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.listener;

import android.app.Notification;

public interface NotificationListener {
    void onNotification(Notification notification);
}
