/*
 * Process-wide NoahManager that passes init, start, toast checks and config refresh on to the
 * presentation client and manager. registerInstance must run first: it builds the single instance
 * under a lock and hands it to bbase.Ext.setNoahManager. Each forwarding call catches any
 * Exception and only prints its stack trace, so such failures do not reach the caller.
 */
package com.daltedex.business.func.noah;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.presentation.PresentationClient;
import com.daltedex.presentation.sdk.PresentationManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public final class NoahManagerImpl implements NoahManager {

    private volatile static NoahManagerImpl instance;

    private static final Object lock = new Object();

    private NoahManagerImpl() {

    }

    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NoahManagerImpl();
                }
            }
        }

        // Runs on every call, so registering again sets the same instance again.
        bbase.Ext.setNoahManager(instance);
    }

    @Override
    public void init() {
        // init and start do the same work.
        start();
    }

    @Override
    public void checkToast() {
        try {
            PresentationClient.getInstance(bbase.app()).checkStatusToast();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void updateNoahConfig() {
        try {
            PresentationManager.forceUpdate();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void start() {
        try {
            PresentationClient.getInstance(bbase.app()).start();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void doTest() {

    }
}
