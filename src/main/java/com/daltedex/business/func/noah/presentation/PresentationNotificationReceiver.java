package com.daltedex.business.func.noah.presentation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the click and the delete of a promotion's notification and tells the client.
 */
public class PresentationNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String toastId = intent.getStringExtra(PresentationClient.EXTRA_STRING_TOAST_ID);
        // Other actions are ignored; the toast id is null when the extra is missing.
        if (PresentationClient.ACTION_CLICK_NOTIFICATION.equals(intent.getAction())) {
            PresentationClient.getInstance(context).onNotificationClick(toastId);
        } else if (PresentationClient.ACTION_DELETE_NOTIFICATION.equals(intent.getAction())) {
            PresentationClient.getInstance(context).onNotificationDelete(toastId);
        }
    }
}
