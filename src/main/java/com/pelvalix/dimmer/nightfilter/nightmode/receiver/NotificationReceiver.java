package com.pelvalix.dimmer.nightfilter.nightmode.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvalix.dimmer.nightfilter.nightmode.activity.QuickSwitchActivity;

/**
 * A tap on the ongoing notification (action "always") opens the quick switch, which flips the
 * filter.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if ("always".equals(intent.getAction())) {
            Intent toggle = new Intent(context, QuickSwitchActivity.class);
            toggle.setAction("notification_toggle");
            // A receiver has no task of its own, so NEW_TASK is required here.
            toggle.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toggle);
        }
    }
}
