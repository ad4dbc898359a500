package com.daltedex.business.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.common.service.compat.ServiceStarter;
import com.daemon.keepalive.service.BaseDaemonService;
import com.daltedex.business.base.BBaseDaemonApplication;
import com.daltedex.business.base.DefaultBconfig;
import com.daltedex.business.bbase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import daltedex.bbase.daemon.core.BBaseJobService;

@RunWith(RobolectricTestRunner.class)
@Config(application = KeepAliveTest.DaemonApp.class)
public class KeepAliveTest {

    static final List<String> POLLS = new ArrayList<>();

    /** A host application on the SDK's daemon base, polling with a recording task. */
    public static class DaemonApp extends BBaseDaemonApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            bbase.Ext.initBBaseApp(this, new DefaultBconfig() {
                @Override
                public IBBasePolling getBBasePolling() {
                    return new IBBasePolling() {
                        @Override
                        public void pollingAction() {
                            POLLS.add("poll");
                        }

                        @Override
                        public void pollingActionByDay(boolean firstDailyStart) {
                            POLLS.add("day " + firstDailyStart);
                        }
                    };
                }
            });
        }

        @Override
        public String getApplicationId() {
            return getPackageName();
        }
    }

    public static class EchoService extends BaseDaemonService {
        Intent received;

        @Override
        public void onGetIntent(Intent intent) {
            received = intent;
        }

        @Override
        public int onGetStartMode(Intent intent) {
            return START_REDELIVER_INTENT;
        }
    }

    @Test
    public void theDaemonStartsThePollingServiceWhichRunsTheHostsPollingTask() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BBasePollingService.class.getName(), started.getComponent().getClassName());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(BBaseJobService.class.getName(),
                jobs.getAllPendingJobs().get(0).getService().getClassName());

        POLLS.clear();
        Robolectric.buildService(BBasePollingService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("day true", "poll"), POLLS);
        shadowOf(Looper.getMainLooper()).idleFor(BBasePollingService.POLLING_INTERVAL, TimeUnit.MILLISECONDS);
        assertEquals(List.of("day true", "poll", "poll"), POLLS);

        // A second start on the same day is not the day's first run.
        Robolectric.buildService(BBasePollingService.class, started).create();
        assertEquals("day false", POLLS.get(3));
    }

    @Test
    public void aServiceStartedThroughServiceStarterGetsItsIntent() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        Intent intent = new Intent().putExtra("action", "refresh");
        ServiceStarter.getInstance().startService(app, EchoService.class, intent);

        Intent started = shadowOf(app).getNextStartedService();
        // Threads of earlier tests may start their own services meanwhile: take this one's.
        while (started != null && started.getComponent() == null) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(EchoService.class.getName(), started.getComponent().getClassName());
        EchoService service = Robolectric.buildService(EchoService.class, started).create().get();
        int mode = service.onStartCommand(started, 0, 1);
        assertSame(started, service.received);
        assertEquals(Service.START_REDELIVER_INTENT, mode);
    }
}
