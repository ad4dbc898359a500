package com.daltedex.business.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.service.compat.ServiceStarter;

/**
 * The ":bwatch2" process's receiver: its peer process wakes it, and it starts the daemon service.
 */
public class BBaseDaemonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores the intent's action and extras; any broadcast it receives starts the service
        // with no extras.
        ServiceStarter.getInstance().startService(context, BBaseDaemonService.class, null);
    }
}
