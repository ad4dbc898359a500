package com.android.utils.hades.sdk;

/**
 * Stand-in for the hades ad SDK's default switches type (an ad service, not rebuilt); the host
 * hands none.
 */
public interface DefaultSwitches {
}
