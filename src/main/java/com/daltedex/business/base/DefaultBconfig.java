/*
 * Neutral IBConfig defaults. All four flags return false, and every map, URL, icon helper, app
 * name, polling hook and email address is null. The build time is an empty string rather than
 * null. The personalized-collection setting is accepted and ignored, so anything reading this
 * config sees no backup configs or privacy links.
 */
package com.daltedex.business.base;

import com.android.utils.hades.sdk.IconAssist;
import com.daltedex.business.config.IBConfig;
import com.daltedex.business.daemon.IBBasePolling;
import com.daltedex.tark.privacy.IRegionURL;

import java.util.HashMap;

public class DefaultBconfig implements IBConfig {

    @Override
    public boolean isVip() {
        return false;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public boolean useTokenV2() {
        return false;
    }

    @Override
    public HashMap<Integer, String> getBackupMediationConfigs() {
        return null;
    }

    @Override
    public HashMap<Integer, String> getBackupFunctionConfigs() {
        return null;
    }

    @Override
    public String targetAppBuildTime() {
        // An empty string rather than null.
        return "";
    }

    @Override
    public IRegionURL getPrivacyPolicyURL() {
        return null;
    }

    @Override
    public IRegionURL getUserAgreementURL() {
        return null;
    }

    @Override
    public IconAssist getIconAssist() {
        return null;
    }

    @Override
    public boolean updateIconImmediately() {
        return false;
    }

    /**
     * The argument is ignored and no state is stored.
     */
    @Override
    public void allowPersonalizedUsageCollect(boolean isAllow) {

    }

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public IBBasePolling getBBasePolling() {
        return null;
    }

    @Override
    public String getFeedBackEmailAddress() {
        return null;
    }
}
