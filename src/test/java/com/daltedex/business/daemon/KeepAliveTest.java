package com.daltedex.business.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.bbase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import daltedex.bbase.daemon.core.BBaseJobService;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    /**
     * The app's own application starts the polling service and schedules the job; the service runs
     * the app's PollingTask at its start and once a period, each run refreshing the switches.
     */
    @Test
    public void theDaemonStartsThePollingServiceWhichRunsTheAppsPollingTaskEachPeriod() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Other services may have been started first, so they are skipped until the polling
        // service is found. If none is left, started becomes null and the loop condition throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null
                || !BBasePollingService.class.getName().equals(started.getComponent().getClassName()));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job is expected to be the daemon's.
        assertEquals(BBaseJobService.class.getName(),
                jobs.getAllPendingJobs().get(0).getService().getClassName());

        // The backend is needed only for the polling runs, not for the start checks above.
        BackendServer server = BackendServer.start();
        try {
            bbase.account().getDavinci().setDomain(server.domain());
            Robolectric.buildService(BBasePollingService.class, started).create().startCommand(0, 1);
            // Runs the work the start posted to the main looper, which is the first poll.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(server.await("/muse/app/switches", 1, 5000));
            // Advancing the clock by one POLLING_INTERVAL gives the second poll. await counts
            // requests, so a count of 2 means a new one arrived.
            shadowOf(Looper.getMainLooper()).idleFor(BBasePollingService.POLLING_INTERVAL, TimeUnit.MILLISECONDS);
            assertNotNull(server.await("/muse/app/switches", 2, 5000));
        } finally {
            server.stop();
        }
    }
}
