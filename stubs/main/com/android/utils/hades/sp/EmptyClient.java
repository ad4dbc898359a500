package com.android.utils.hades.sp;

/**
 * Stand-in for the hades ad SDK's empty plugin client (an ad service, not rebuilt): stands until
 * the plugin is loaded, and shows no lock screen.
 */
public class EmptyClient extends PluginClient {

    @Override
    public boolean isShowAppLS(boolean defaultValue) {
        return false;
    }
}
