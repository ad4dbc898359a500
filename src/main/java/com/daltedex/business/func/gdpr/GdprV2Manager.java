package com.daltedex.business.func.gdpr;

import android.content.Context;

/**
 * Privacy settings and consent, behind bbase.gdprV2().
 */
public interface GdprV2Manager {

    void startToSettingPage(Context context);

    boolean isUsageCollectEnabled();
}
