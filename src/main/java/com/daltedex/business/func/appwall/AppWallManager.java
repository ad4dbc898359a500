package com.daltedex.business.func.appwall;

/**
 * The app wall (cross-promotion list), behind bbase.appwall().
 */
public interface AppWallManager {

    void init();

    /**
     * Fetches a fresh config; init only delivers the cached one.
     */
    void requestData();
}
