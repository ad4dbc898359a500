package com.garsalix.sdk.ads;

/**
 * Switches of the ad SDK.
 */
public class AdsConfig {

    /**
     * Sends request and report parameters encoded (ParamUtils.encode).
     */
    public static boolean encodeParams = false;

    /**
     * Writes each rich media ad's HTML to a file when debug logging is on.
     */
    public static boolean dumpHtml = false;
}
