/*
 * Starts FilterService with the "refresh" action as soon as the broadcast arrives. It then also
 * arms a wake-up alarm 10 ms later carrying the same intent, so the service is started a second
 * time through AlarmManager. The incoming intent is not inspected, so any broadcast routed here
 * triggers the restart.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.common.service.compat.ServiceStarter;
import com.daltedex.business.bbase;
import com.pelvalix.dimmer.nightfilter.nightmode.service.FilterService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent taskIntent = new Intent(context, FilterService.class);
        taskIntent.putExtra("action", "refresh");
        ServiceStarter.getInstance().startService(context, FilterService.class, taskIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent for this
        // service and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                taskIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From KitKat on, setExact is used because plain set may be deferred and batched there.
        // Both branches record the same usage event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bbase.usage().record("refresh_auto_launch", 1);
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10, pendingIntent);
        } else {
            bbase.usage().record("refresh_auto_launch", 1);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10, pendingIntent);
        }
    }
}
