package com.daemon.keepalive.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Replacement for the maker's keep-alive library: the base of a long-running service. Each start
 * hands its intent (null when the system restarts a sticky service) to onGetIntent and is
 * answered with onGetStartMode.
 */
public abstract class BaseDaemonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onGetIntent(intent);
        return onGetStartMode(intent);
    }

    /**
     * Handles the intent of one start.
     */
    public void onGetIntent(Intent intent) {
    }

    /**
     * How the system treats the service once killed; sticky unless a subclass says otherwise.
     */
    public int onGetStartMode(Intent intent) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
