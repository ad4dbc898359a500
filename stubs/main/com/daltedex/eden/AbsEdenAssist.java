package com.daltedex.eden;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Replacement for the maker's Eden activation SDK: what the host tells the activation.
 */
public abstract class AbsEdenAssist {

    protected abstract String getAppName();

    protected abstract Context getContext();

    protected abstract String getCurrentIdentifier();

    protected abstract boolean isDebugMode();

    protected abstract String getServerAddress();

    protected abstract String getRecommendChannelCode();

    protected abstract void onInputError();

    protected abstract boolean useV2();

    protected abstract boolean useHttps();

    protected abstract int getHttpPort();

    protected abstract String getChannelCode();

    protected abstract void saveActive(String eventName, Map params);

    protected abstract List<EdenParam> getOtherParams();

    public abstract String getSO();

    public abstract String getDID();

    public abstract String getSSN();
}
