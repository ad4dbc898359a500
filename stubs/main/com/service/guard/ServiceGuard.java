package com.service.guard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.common.service.compat.ServiceStarter;

/**
 * Replacement for the maker's service-guard library: keeps a registered service running. It is
 * started at once and again by a repeating alarm, so that a service the system has stopped comes
 * back.
 */
public class ServiceGuard {

    private static final long GUARD_INTERVAL = 5 * 60 * 1000L;

    private static final ServiceGuard INSTANCE = new ServiceGuard();

    public static ServiceGuard getInstance() {
        return INSTANCE;
    }

    public void register(Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        ServiceStarter.getInstance().startService(context, serviceClass, intent);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            PendingIntent pendingIntent = PendingIntent.getService(context, serviceClass.getName().hashCode(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + GUARD_INTERVAL,
                    GUARD_INTERVAL, pendingIntent);
        }
    }
}
