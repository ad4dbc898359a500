package daltedex.bbase.daemon.mars;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.Process;

import com.common.service.compat.ServiceStarter;

import daltedex.bbase.daemon.core.BBaseJobService;

/**
 * Replacement for the maker's keep-alive library: an Application that keeps two watching
 * processes alive. The main process starts the persistent service and schedules the job service;
 * each watching process, when it starts, wakes its peer through the peer's receiver (or service).
 */
public abstract class DaemonApplication extends Application {

    private static final int JOB_ID = 0x0DAE;
    private static final long JOB_PERIOD = 15 * 60 * 1000L;

    private DaemonConfigurations mConfigurations;

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        attachBaseContextByDaemon(base);
    }

    /**
     * Called once the base context is attached; subclasses extend it instead of attachBaseContext.
     */
    public void attachBaseContextByDaemon(Context base) {
        mConfigurations = getDaemonConfigurations();
    }

    /**
     * The watching processes with their services and receivers.
     */
    protected abstract DaemonConfigurations getDaemonConfigurations();

    @Override
    public void onCreate() {
        super.onCreate();
        DaemonConfigurations configs = mConfigurations;
        if (configs == null) {
            return;
        }
        String process = currentProcessName();
        if (configs.PERSISTENT_CONFIG.PROCESS_NAME.equals(process)) {
            wake(configs.DAEMON_ASSISTANT_CONFIG);
        } else if (configs.DAEMON_ASSISTANT_CONFIG.PROCESS_NAME.equals(process)) {
            wake(configs.PERSISTENT_CONFIG);
        } else {
            startService(configs.PERSISTENT_CONFIG.SERVICE_NAME);
            if (configs.JOB_CONFIG != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scheduleJob(configs.JOB_CONFIG, configs.PERSISTENT_CONFIG.SERVICE_NAME);
            }
            return;
        }
        if (configs.LISTENER != null) {
            configs.LISTENER.onWatchStart(process);
        }
    }

    private void wake(DaemonConfigurations.DaemonConfiguration peer) {
        if (peer.RECEIVER_NAME != null) {
            sendBroadcast(new Intent().setClassName(this, peer.RECEIVER_NAME));
        } else {
            startService(peer.SERVICE_NAME);
        }
    }

    private void startService(String serviceName) {
        try {
            Class<?> cls = Class.forName(serviceName);
            ServiceStarter.getInstance().startService(this, cls, new Intent(this, cls));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void scheduleJob(DaemonConfigurations.DaemonConfiguration job, String serviceName) {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(BBaseJobService.EXTRA_SERVICE, serviceName);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(this, job.SERVICE_NAME))
                .setPeriodic(JOB_PERIOD)
                .setExtras(extras)
                .build());
    }

    private String currentProcessName() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
