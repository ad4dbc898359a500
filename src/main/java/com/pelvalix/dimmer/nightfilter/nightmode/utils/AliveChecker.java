package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.pelvalix.dimmer.nightfilter.nightmode.service.FilterService;

import java.util.List;

/**
 * Brings the filter back when it is marked on ("alive") but FilterService is no longer running.
 */
public class AliveChecker {

    private static AliveChecker sInstance;

    private final Context context;

    public static synchronized AliveChecker getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, since the instance lives as long as the process
            // does.
            sInstance = new AliveChecker(context.getApplicationContext());
        }
        return sInstance;
    }

    private AliveChecker(Context context) {
        this.context = context;
    }

    public void check() {
        // Only restarts the filter. A filter marked off is never started here, and a running
        // service is left alone.
        if (FilterController.isAlive() && !isServiceRunning()) {
            FilterController.startFilterWithSettings(context);
        }
    }

    /**
     * The app's own running services are listed on every Android version.
     */
    private boolean isServiceRunning() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list, so a cap cannot hide the service.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (FilterService.class.getName().equals(info.service.getClassName())
                        && context.getPackageName().equals(info.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
