/*
 * Base application that signs the app up with a daemon framework and starts the Hades SDK.
 * Subclasses supply the application id, which names the ":bwatch1" and ":bwatch2" processes. Each
 * process is paired with a service and a receiver, and a job service is added on Android N and
 * later. The Hades SDK is started only in the main process, the one whose name equals the package
 * name, both at attach time and in onCreate. The polling service is registered with ServiceGuard
 * in whichever process runs onCreate.
 */
package com.daltedex.business.base;

import android.content.Context;
import android.os.Build;

import com.service.guard.ServiceGuard;
import com.android.utils.hades.sdk.HadesSdk;
import com.daltedex.business.daemon.BBaseDaemonReceiver;
import com.daltedex.business.daemon.BBaseDaemonService;
import com.daltedex.business.daemon.BBasePollingReceiver;
import com.daltedex.business.daemon.BBasePollingService;
import com.daltedex.business.utils.Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import daltedex.bbase.daemon.core.BBaseJobService;
import daltedex.bbase.daemon.mars.DaemonApplication;
import daltedex.bbase.daemon.mars.DaemonConfigurations;

public abstract class BBaseDaemonApplication extends DaemonApplication {

    /**
     * Prefix for the daemon process names built in getDaemonConfigurations.
     */
    public abstract String getApplicationId();

    @Override
    public void onCreate() {
        super.onCreate();

        // Unlike the attach-time call, this one is not wrapped in a try block, so an exception
        // here propagates out of onCreate.
        if (getPackageName().equals(Utils.getProcessName(this, android.os.Process.myPid())))
            HadesSdk.onApplicationCreate(this);

        try {
            // This runs in every process that creates the application, not only the main one, and
            // failures are only printed.
            ServiceGuard.getInstance().register(this, BBasePollingService.class);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void attachBaseContextByDaemon(Context base) {
        super.attachBaseContextByDaemon(base);
        if (getPackageName().equals(Utils.getProcessName(this, android.os.Process.myPid()))) {
            try {
                HadesSdk.onAttachBaseContext(this, null);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * provide your own daemon configurations
     */
    @Override
    protected DaemonConfigurations getDaemonConfigurations() {
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                getApplicationId() + ":bwatch1", BBasePollingService.class.getCanonicalName(), BBasePollingReceiver.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                getApplicationId() + ":bwatch2", BBaseDaemonService.class.getCanonicalName(), BBaseDaemonReceiver.class.getCanonicalName());
        // On API 24 and later a third entry runs BBaseJobService in the ":bwatch1" process. This
        // branch passes an extra trailing null to DaemonConfigurations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DaemonConfigurations.DaemonConfiguration configuration3 = new DaemonConfigurations.DaemonConfiguration(
                    getApplicationId() + ":bwatch1", BBaseJobService.class.getCanonicalName());
            return new DaemonConfigurations(configuration1, configuration2, configuration3, null);
        } else {
            return new DaemonConfigurations(configuration1, configuration2, null);
        }
    }
}
