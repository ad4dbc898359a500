package com.daltedex.business.daemon;

import android.content.Intent;

import com.common.service.compat.ServiceStarter;
import com.daemon.keepalive.service.BaseDaemonService;

/**
 * The ":bwatch2" process's service, the polling service's watcher: each start makes sure the
 * polling service runs.
 */
public class BBaseDaemonService extends BaseDaemonService {

    @Override
    public void onGetIntent(Intent intent) {
        // Whatever the intent holds, each delivery asks for the polling service again, with no
        // extras.
        ServiceStarter.getInstance().startService(this, BBasePollingService.class, null);
    }
}
