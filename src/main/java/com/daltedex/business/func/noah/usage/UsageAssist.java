/*
 * Adapts the usage recorder base class to this app: context, token, debug flag, server domain and
 * HTTP port 80 are read from bbase and DavinciHelper on each call, an invalid token starts
 * activation again, and strategy updates are ignored.
 */
package com.daltedex.business.func.noah.usage;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.usage.AbsUsageAssist;

public class UsageAssist extends AbsUsageAssist {

    private static final int INFO_APPS = 3;
    private static final int INTERVAL_INFO_APPS = 1;

    /**
     * The context argument is not kept; getContext reads bbase.app() instead.
     */
    public UsageAssist(Context context) {
    }

    @Override
    protected Context getContext() {
        return bbase.app();
    }

    @Override
    protected String getToken() {
        return bbase.getToken();
    }

    @Override
    protected boolean isDebugMode() {
        return bbase.isDebug();
    }

    @Override
    protected void onTokenInvalid() {
        Activator.getInstance(bbase.app()).activate();
    }

    @Override
    protected String getServerAddress() {
        return DavinciHelper.getDomain();
    }

    @Override
    protected void onStrategyUpdate(boolean changed) {

    }

    @Override
    protected int getInfoInterval(int info) {
        // Info 3 gets interval 1 only while usage collection is enabled; any other info, or
        // collection switched off, goes to the base class value.
        if (bbase.gdprV2().isUsageCollectEnabled()) {
            switch (info) {
                case INFO_APPS:
                    return INTERVAL_INFO_APPS;
            }
        }

        return super.getInfoInterval(info);
    }

    @Override
    protected int getHttpPort() {
        return 80;
    }

}
