package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-in for the AppsFlyer SDK (an attribution service, not rebuilt): it logs each event
 * and sends nothing; no attribution data ever arrives.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerStandIn";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /**
     * A fresh random id each process start, unlike AppsFlyer, whose id persists across launches.
     */
    private final String mUid = UUID.randomUUID().toString();
    private boolean mDebug;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public String getAppsFlyerUID(Context context) {
        return mUid;
    }

    public void startTracking(Context context) {
    }

    public void reportTrackSession(Context context) {
        trackEvent(context, "session", null);
    }

    public void trackEvent(Context context, String event, Map<String, Object> values) {
        if (mDebug) {
            Log.d(TAG, event + " " + values);
        }
    }

    public void setDebugLog(boolean debug) {
        mDebug = debug;
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setAndroidIdData(String androidId) {
    }
}
