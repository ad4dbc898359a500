package com.daltedex.business.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.service.compat.ServiceStarter;

/**
 * The ":bwatch1" process's receiver: its peer process wakes it, and it starts the polling service.
 */
public class BBasePollingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores the intent's action and extras; any broadcast it receives starts the polling
        // service with no extras.
        ServiceStarter.getInstance().startService(context, BBasePollingService.class, null);
    }
}
