package com.daltedex.business.func.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

/**
 * Privacy settings: the user's choice about usage collection (kept here and told to the host) and
 * about personalised ads (kept by PrivacyPolicyHelper, which the ads read), both set on
 * PrivacySettingsActivity.
 */
public class GdprV2ManagerImpl implements GdprV2Manager {

    private static final String KEY_USAGE_COLLECT = "bbase_usage_collect_enabled";

    private static GdprV2ManagerImpl sInstance;

    private GdprV2ManagerImpl() {
    }

    /**
     * Keeps the first instance and registers it again on each call.
     */
    public static synchronized void registerInstance() {
        if (sInstance == null) {
            sInstance = new GdprV2ManagerImpl();
        }
        bbase.Ext.setGdprV2Manager(sInstance);
    }

    @Override
    public void startToSettingPage(Context context) {
        Intent intent = new Intent(context, PrivacySettingsActivity.class);
        // Starting an activity from a context that is not an Activity needs NEW_TASK, or Android
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean isUsageCollectEnabled() {
        // Collection stays on until the user turns the switch off.
        return SharePreUtils.getInstance().getBoolean(KEY_USAGE_COLLECT, true);
    }

    void setUsageCollectEnabled(boolean enabled) {
        // Stored first, then passed on; package-private, so only the settings page changes it.
        SharePreUtils.getInstance().putBoolean(KEY_USAGE_COLLECT, enabled);
        bbase.ibc().allowPersonalizedUsageCollect(enabled);
    }
}
