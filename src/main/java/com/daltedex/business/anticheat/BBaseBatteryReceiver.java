package com.daltedex.business.anticheat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.daltedex.business.bbase;

public class BBaseBatteryReceiver extends BroadcastReceiver {

    /**
     * This caches the last seen battery level. A value of -1 means no level is known yet. A sticky
     * broadcast is read once to fill it in.
     */
    public static class BatteryHolder {

        public static int level = -1;

        public static int getLevel() {
            if (level == -1) {
                IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = bbase.app().getApplicationContext().
                        registerReceiver(null, batteryFilter);

                if (batteryStatus != null) {
                    // The level defaults to 0 when the extra is missing, so from then on 0 is
                    // cached and not re-read.
                    level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                }
            }
            return level;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Each battery broadcast overwrites the cached level. The value is the raw EXTRA_LEVEL
            // and is not scaled by EXTRA_SCALE.
            BatteryHolder.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
    }

}
