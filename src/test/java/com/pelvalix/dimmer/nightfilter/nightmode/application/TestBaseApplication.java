package com.pelvalix.dimmer.nightfilter.nightmode.application;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

/**
 * The app under Robolectric, which makes a new application for each test in one JVM: LeakCanary
 * allows one install a process, so the previous test's is forgotten first.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Cleared before super.onCreate, which installs LeakCanary again for this test's
        // application.
        LeakCanaryInternals.installedRefWatcher = null;
        super.onCreate();
    }
}
