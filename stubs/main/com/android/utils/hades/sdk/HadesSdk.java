package com.android.utils.hades.sdk;

import android.app.Application;

import com.plugin.frame.PluginConfig;

/**
 * Stand-in for the hades ad SDK's application hooks (an ad service, not rebuilt): the host calls
 * them from its Application's main process; the stand-in has nothing to set up.
 */
public class HadesSdk {

    public static void onAttachBaseContext(Application application, PluginConfig[] configs) {
    }

    public static void onApplicationCreate(Application application) {
    }
}
