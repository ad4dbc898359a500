package com.android.utils.hades.sdk;

/**
 * Stand-in for the hades ad SDK's icon assist (an ad service, not rebuilt): the host hands one
 * to the SDK through IBConfig.getIconAssist(); no caller uses a member of it.
 */
public interface IconAssist {
}
