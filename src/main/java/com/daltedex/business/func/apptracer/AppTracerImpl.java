package com.daltedex.business.func.apptracer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.daltedex.business.bbase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Follows the host's activities: an app session starts when the app comes to the foreground, a
 * page session each time a page is resumed; the app is in the background while none is started.
 */
public class AppTracerImpl implements AppTracer, Application.ActivityLifecycleCallbacks {

    /**
     * A plain HashMap returned as-is, not copied; it is not thread-safe.
     */
    private final Map<String, PageType> mRegisterPageTypeMap = new HashMap<>();
    /**
     * Started minus stopped activities; 0 means the app is in the background.
     */
    private int mStartedCount;
    /**
     * Seeded with IDs so the getters never return null before the first callback.
     */
    private String mAppSessionId = UUID.randomUUID().toString();
    private String mPageSessionId = UUID.randomUUID().toString();

    public static void registerInstance() {
        AppTracerImpl tracer = new AppTracerImpl();
        // Needs bbase.app() to be set; each call registers another tracer.
        bbase.app().registerActivityLifecycleCallbacks(tracer);
        bbase.Ext.setTracer(tracer);
    }

    /**
     * Page classes (full names) whose type the host has set, ahead of PageType's own rules.
     */
    public Map<String, PageType> getRegisterPageTypeMap() {
        return mRegisterPageTypeMap;
    }

    @Override
    public String getAppSessionId() {
        return mAppSessionId;
    }

    @Override
    public String getPageSessionId() {
        return mPageSessionId;
    }

    @Override
    public boolean isApplicationInBackground() {
        return mStartedCount == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the 0 to 1 step starts a new app session; moving between two activities keeps it.
        if (mStartedCount++ == 0) {
            mAppSessionId = UUID.randomUUID().toString();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resume, even a return to the same page, gives a new page session id.
        mPageSessionId = UUID.randomUUID().toString();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero or above for a stop whose start came before
        // registration.
        if (mStartedCount > 0) {
            mStartedCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
