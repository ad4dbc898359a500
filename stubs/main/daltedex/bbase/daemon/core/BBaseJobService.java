package daltedex.bbase.daemon.core;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.common.service.compat.ServiceStarter;

/**
 * Replacement for the maker's keep-alive library: the periodic job that DaemonApplication
 * schedules; each run starts the persistent service again, should it have been stopped.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BBaseJobService extends JobService {

    public static final String EXTRA_SERVICE = "daemon_service";

    @Override
    public boolean onStartJob(JobParameters params) {
        String serviceName = params.getExtras().getString(EXTRA_SERVICE);
        if (serviceName != null) {
            try {
                Class<?> cls = Class.forName(serviceName);
                ServiceStarter.getInstance().startService(this, cls, new Intent(this, cls));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
