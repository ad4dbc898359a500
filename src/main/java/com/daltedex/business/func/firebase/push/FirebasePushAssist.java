package com.daltedex.business.func.firebase.push;

import android.content.Intent;

/**
 * What the host does when the user opens the app from a push notification.
 */
public interface FirebasePushAssist {

    /**
     * intent is the Intent the app was opened with from the notification.
     */
    void recordNotificationClick(Intent intent);
}
