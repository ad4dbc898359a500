package com.common.service.compat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Replacement for the maker's service-compat library: starts a service the way the running
 * Android version allows. From Android O an app in the background may not start a service, so
 * the start is retried as a foreground-service start there.
 */
public class ServiceStarter {

    private static final ServiceStarter INSTANCE = new ServiceStarter();

    public static ServiceStarter getInstance() {
        return INSTANCE;
    }

    /**
     * Starts cls with the given intent (a plain intent for cls when none is given).
     */
    public void startService(Context context, Class<?> cls, Intent intent) {
        Intent target = intent == null ? new Intent() : intent;
        if (target.getComponent() == null) {
            target.setClass(context, cls);
        }
        try {
            context.startService(target);
        } catch (IllegalStateException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(target);
            } else {
                throw e;
            }
        }
    }
}
