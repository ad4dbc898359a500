package com.pelvalix.dimmer.nightfilter.nightmode.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;

/**
 * Receives the pinned-shortcut success callback, marks success in preferences and records a usage
 * event.
 */
public class ShortcutReceiver extends BroadcastReceiver {
    public static boolean skipReceive = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Set before a deliberate shortcut re-request, so that request is not counted as a new
        // success.
        if (skipReceive) return;

        // On these brands the callback is not taken as proof the shortcut was created.
        if (ShortcutHelper.isXiaomiOrHtc()) return;

        bbase.log("Shortcut was created successfully.");

        SharePreUtils.getInstance().putBoolean("create_shortcut_success", true);

        bbase.usage().record("shortcut_create_success", DefaultFlag.getValue());

    }

}
