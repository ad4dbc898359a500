package com.daltedex.business.func.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daltedex.business.utils.SharePreUtils;

/**
 * Keeps the install referrer that the store's INSTALL_REFERRER broadcast hands over after the
 * install, for the deferred deep link.
 */
public class ReferrerHandler extends BroadcastReceiver {

    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String EXTRA_REFERRER = "referrer";
    private static final String SP_KEY_REFERRER = "bbase_install_referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the store's referrer broadcast with a non-empty referrer is kept; a later one
        // overwrites the earlier value.
        if (intent != null && ACTION_INSTALL_REFERRER.equals(intent.getAction())
                && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_REFERRER))) {
            // The receiver's own context opens the settings, so the referrer can be kept before
            // the SDK has started.
            SharePreUtils.getInstance(context).putString(SP_KEY_REFERRER, intent.getStringExtra(EXTRA_REFERRER));
        }
    }

    /**
     * The raw referrer ("key=value&..."); null until the broadcast has come.
     */
    public static String getLocalReferrer() {
        return SharePreUtils.getInstance().getString(SP_KEY_REFERRER, null);
    }
}
