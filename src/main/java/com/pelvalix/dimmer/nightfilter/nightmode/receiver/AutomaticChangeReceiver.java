/*
 * Handles the scheduled start and stop broadcasts for the automatic filter. The boolean extra
 * "automatic" picks the start path, and false or missing picks the stop path. Each branch applies
 * the change and then schedules the next alarm from the time stored in shared preferences, falling
 * back to 22:00 for start and 07:00 for stop, so each firing arms the next one.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.fragment.NightFilterFragment;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.AlarmScheduler;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DensityUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;

public class AutomaticChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("automatic", false)) {
            applyAutoStart(context);
            AlarmScheduler.scheduleAutomaticOn(SharePreUtils.getInstance().getString("auto_start_time", "22:00"), context);
            bbase.usage().record("clock_on", 1);
            bbase.loge("UsageConst.CLOCK_ON");
        } else {
            applyAutoStop(context);
            AlarmScheduler.scheduleAutomaticOff(SharePreUtils.getInstance().getString("auto_stop_time", "07:00"), context);
        }
    }

    private void applyAutoStart(Context context) {
        // With overlay permission and the feature not disabled, only the silent popup is switched:
        // true when the filter is not alive, false when it already runs. Otherwise the filter is
        // started directly from saved settings, the popup gets false, and the switch state is
        // broadcast.
        if (DensityUtils.canDrawOverlays(context) && !FilterController.isDisabled()) {
            if (!FilterController.isAlive()) {
                FilterController.switchSilentPopup(context, true, "from_timer");
            } else {
                FilterController.switchSilentPopup(context, false, "from_timer");
            }
        } else {
            FilterController.startFilterWithSettings(context);
            FilterController.switchSilentPopup(context, false, "from_timer");
            NightFilterFragment.broadcastSwitchState(context);
        }


    }

    private void applyAutoStop(Context context) {
        FilterController.stopFilter(context);
        FilterController.switchSilentPopup(context, false, "from_timer");
        NightFilterFragment.broadcastSwitchState(context);
    }
}
