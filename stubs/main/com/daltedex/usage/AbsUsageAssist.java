package com.daltedex.usage;

import android.content.Context;

/**
 * Replacement for the maker's usage recorder library: what the host tells the recorder.
 */
public abstract class AbsUsageAssist {

    protected abstract Context getContext();

    protected abstract String getToken();

    protected abstract boolean isDebugMode();

    /**
     * Called when the usage server refuses the token.
     */
    protected abstract void onTokenInvalid();

    protected abstract String getServerAddress();

    protected abstract void onStrategyUpdate(boolean changed);

    protected abstract int getHttpPort();

    /**
     * How often, in days, the device info of this kind is collected.
     */
    protected int getInfoInterval(int info) {
        return 7;
    }
}
