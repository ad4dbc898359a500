package com.daltedex.business.config;

import com.android.utils.hades.sdk.IconAssist;
import com.daltedex.business.daemon.IBBasePolling;
import com.daltedex.tark.privacy.IRegionURL;

import java.util.HashMap;

/**
 * What the host app tells the SDK about itself; handed to bbase.Ext.initBBaseApp.
 */
public interface IBConfig {

    boolean isVip();

    /**
     * Read once by initBBaseApp to set bbase's debug logging.
     */
    boolean isDebugMode();

    boolean useTokenV2();

    HashMap<Integer, String> getBackupMediationConfigs();

    HashMap<Integer, String> getBackupFunctionConfigs();

    String targetAppBuildTime();

    IRegionURL getPrivacyPolicyURL();

    IRegionURL getUserAgreementURL();

    IconAssist getIconAssist();

    boolean updateIconImmediately();

    void allowPersonalizedUsageCollect(boolean isAllow);

    String getAppName();

    /**
     * May return null; the polling service then posts no work.
     */
    IBBasePolling getBBasePolling();

    String getFeedBackEmailAddress();
}
