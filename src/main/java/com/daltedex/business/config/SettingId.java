package com.daltedex.business.config;

/**
 * Keys of the SDK's own settings in SharePreUtils.
 */
public class SettingId {

    /**
     * Stored preference keys; changing one loses what earlier runs saved under it.
     */
    public static final String ACTIVATE_TOKEN = "activate_token";

    public static final String ACTIVATE_OLD_TOKEN = "activate_old_token";

    public static final String LAST_ACTIVATE_VERSION = "last_activate_version";
}
