/*
 * Supplies the app-specific settings that a business framework reads through IBConfig. VIP state
 * comes from FilterController, and the polling hook hands back this package's PollingTask. A
 * mediation fallback config is loaded from assets, while the app name and the per-region legal
 * URLs come from string resources. The remaining hooks return fixed constants or nulls, or do
 * nothing.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.core;

import com.android.utils.hades.sdk.IconAssist;
import com.daltedex.business.bbase;
import com.daltedex.business.config.IBConfig;
import com.daltedex.business.daemon.IBBasePolling;
import com.daltedex.business.utils.Utils;
import com.daltedex.tark.privacy.IRegionURL;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;

import java.util.HashMap;

public class AppConfig implements IBConfig {

    @Override
    public boolean isVip() {
        return FilterController.isVip();
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public String targetAppBuildTime() {
        return "20181205144809";
    }


    @Override
    public IBBasePolling getBBasePolling() {
        // Each call builds a new PollingTask. The class has no fields, so separate instances
        // behave the same.
        return new PollingTask();
    }

    @Override
    public void allowPersonalizedUsageCollect(boolean allow) {
    }

    @Override
    public HashMap<Integer, String> getBackupFunctionConfigs() {
        // Returns null, not an empty map, so callers of this hook must handle a null result.
        return null;
    }

    @Override
    public HashMap<Integer, String> getBackupMediationConfigs() {
        HashMap<Integer, String> map = new HashMap<>();
        // The asset is read only when the file exists. Without it, the map comes back empty rather
        // than null, unlike the function-config hook above.
        if (Utils.isFileExistsAssets("2648.json")) {
            map.put(2648, Utils.getFromAssets("2648.json"));
        }
        return map;
    }

    @Override
    public boolean useTokenV2() {
        return false;
    }

    @Override
    public String getFeedBackEmailAddress() {
        return bbase.app().getString(R.string.feedback_email);
    }

    @Override
    public IRegionURL getPrivacyPolicyURL() {
        // Each getter reads its string resource at call time. CN and Other share the all-region
        // entry, and only US and EEA have their own pages.
        return new IRegionURL() {
            @Override
            public String getCN() {
                return bbase.app().getString(R.string.url_policy_all); // 全球通用的隐私政策页面
            }

            @Override
            public String getUS() {
                return bbase.app().getString(R.string.url_policy_us);
            }

            @Override
            public String getEEA() {
                return bbase.app().getString(R.string.url_policy_eu);
            }

            @Override
            public String getOther() {
                return bbase.app().getString(R.string.url_policy_all); // 全球通用的隐私政策页面
            }
        };
    }

    @Override
    public IRegionURL getUserAgreementURL() {
        // Follows the same regional split as the privacy policy: CN and Other fall back to the
        // all-region agreement.
        return new IRegionURL() {
            @Override
            public String getCN() {
                return bbase.app().getString(R.string.url_eula_all);
            }
            @Override
            public String getUS() {
                return bbase.app().getString(R.string.url_eula_us);
            }
            @Override
            public String getEEA() {
                return bbase.app().getString(R.string.url_eula_eu);
            }
            @Override
            public String getOther() {
                return bbase.app().getString(R.string.url_eula_all);
            }
        };
    }

    @Override
    public String getAppName() {
        return bbase.app().getResources().getString(R.string.app_name);
    }

    @Override
    public boolean updateIconImmediately() {
        return false;
    }

    @Override
    public IconAssist getIconAssist() {
        return null;
    }

}
