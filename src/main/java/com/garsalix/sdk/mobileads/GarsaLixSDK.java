package com.garsalix.sdk.mobileads;

import android.content.Context;

import com.garsalix.sdk.mobileads.model.AdRequestParams;

/**
 * The SDK's start: keeps the application context and the app id that requests and reports carry.
 */
public class GarsaLixSDK {

    private static Context sContext;
    private static String sAppId;

    public static void init(Context context, String appId) {
        sContext = context.getApplicationContext();
        sAppId = appId;
        AdRequestParams.warmUp(sContext);
    }

    /**
     * Null until init.
     */
    public static Context getGlobalContext() {
        return sContext;
    }

    public static String getAppId() {
        return sAppId;
    }
}
