package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import com.daltedex.business.bbase;

/**
 * The app's remote switches (sw101, sw102), as the SDK last fetched them.
 */
public class RemoteConfig {

    private static final RemoteConfig sInstance = new RemoteConfig();

    public static RemoteConfig getInstance() {
        return sInstance;
    }

    private RemoteConfig() {
    }

    /**
     * Reads through to the SDK on every call; nothing is cached here.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return bbase.switches().getBoolean(key, defaultValue);
    }
}
