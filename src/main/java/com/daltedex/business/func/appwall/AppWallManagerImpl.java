package com.daltedex.business.func.appwall;

import com.daltedex.business.bbase;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solnetec.aw.AppWallSdk;
import com.solnetec.aw.api.AnalyticsSink;
import com.solnetec.aw.config.ProductLoader;

import java.util.Map;

/**
 * Registered singleton behind bbase.appwall(): init hands the app wall its backend, token and
 * usage recording and delivers the cached config; requestData fetches a fresh one.
 */
public class AppWallManagerImpl implements AppWallManager {

    /**
     * volatile is needed for the double-checked locking below.
     */
    private static volatile AppWallManagerImpl instance;
    private static final Object lock = new Object();

    private AppWallManagerImpl() {

    }

    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppWallManagerImpl();
                }
            }
        }
        // Every call registers the same single instance.
        bbase.Ext.setAppWallManager(instance);
    }

    @Override
    public void init() {
        // These are static fields of AppWallSdk, so each init replaces them for the whole process.
        AppWallSdk.authSource = new BBaseAppWallAssist();
        AppWallSdk.analyticsSink = new AnalyticsSink() {
            @Override
            public void record(String event, String payload) {
                // Records are forwarded unchanged and need bbase.usage() to be set.
                bbase.usage().record(event, payload);
            }

            @Override
            public void record(String event, Map<String, Object> payload) {
                bbase.usage().record(event, payload);
            }

            @Override
            public void logWarning(Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        };
        AppWallSdk.getInstance().setDebugEnabled(bbase.isDebug());
        // Delivers the config cached on the device; requestData fetches a new one.
        ProductLoader.loadCachedProduct(bbase.app());
    }

    @Override
    public void requestData() {
        ProductLoader.refreshProducts(bbase.app());
    }
}
