package com.daltedex.business.func.appsflyer;

/**
 * AppsFlyer attribution state, behind bbase.appsflyer().
 */
public interface AppsflyerManager {

    /**
     * AppsflyerManagerImpl keeps it in SharePreUtils, so it lasts across restarts.
     */
    void setAfUrl(String afUrl);

    String getAfUrl();
}
