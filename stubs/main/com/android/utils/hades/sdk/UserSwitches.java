package com.android.utils.hades.sdk;

/**
 * Stand-in for the hades ad SDK's user switches type (an ad service, not rebuilt): the host's
 * per-user settings for the SDK's features; no member is called.
 */
public interface UserSwitches {
}
