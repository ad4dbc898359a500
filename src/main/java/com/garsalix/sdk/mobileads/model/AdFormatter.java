package com.garsalix.sdk.mobileads.model;

/**
 * The ad format that a request asks for.
 */
public enum AdFormatter {
    FORMATTER_BANNER,
    FORMATTER_INTERSTITIAL,
    FORMATTER_REWARED_VIDEO
}
