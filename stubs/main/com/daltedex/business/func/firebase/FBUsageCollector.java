package com.daltedex.business.func.firebase;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Plain stand-in for the SDK's Firebase Analytics event collector (Firebase is an analytics
 * service that no registry here serves): logs each event and sends nothing.
 */
public class FBUsageCollector {

    private static FBUsageCollector sInstance;

    public static synchronized FBUsageCollector getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FBUsageCollector();
        }
        return sInstance;
    }

    public void record(String event, String value) {
        Log.v("FirebaseStandIn", event + " " + value);
    }

    public void record(String event, Map params) {
        Log.v("FirebaseStandIn", event + " " + params);
    }
}
