package com.daltedex.business.func.appsflyer;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

/**
 * Keeps the AppsFlyer attribution status that usage records carry as af_url.
 */
public class AppsflyerManagerImpl implements AppsflyerManager {

    /**
     * Preference key; renaming it loses the stored value.
     */
    private static final String KEY_AF_URL = "af_url";

    public static void registerInstance() {
        // Each call makes a new instance, but all of them share the stored value.
        bbase.Ext.setAppsflyerManager(new AppsflyerManagerImpl());
    }

    @Override
    public void setAfUrl(String afUrl) {
        SharePreUtils.getInstance().putString(KEY_AF_URL, afUrl);
    }

    @Override
    public String getAfUrl() {
        // Null until setAfUrl has stored one.
        return SharePreUtils.getInstance().getString(KEY_AF_URL, null);
    }
}
