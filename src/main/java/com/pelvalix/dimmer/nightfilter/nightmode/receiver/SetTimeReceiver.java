/*
 * For any broadcast that carries an action, calls reportSessionIfDue, and calls reportLoyalUser
 * while the recorded_use_after_3_days flag is still false. It then re-arms the filter service's
 * alive alarm. A broadcast with a null action does nothing.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.service.FilterService;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.AppsFlyerDataCollect;

public class SetTimeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            AppsFlyerDataCollect.reportSessionIfDue(context.getApplicationContext());

            // report recorded_use_after_3_days
            if (!SharePreUtils.getInstance(context).getBoolean("recorded_use_after_3_days", false)) {
                AppsFlyerDataCollect.reportLoyalUser(context.getApplicationContext());
            }
            FilterService.scheduleAliveAlarm(context);
        }
    }
}
