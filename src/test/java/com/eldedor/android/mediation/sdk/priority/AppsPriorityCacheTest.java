package com.eldedor.android.mediation.sdk.priority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.TestBackend;
import com.eldedor.android.mediation.sdk.MediationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AppsPriorityCacheTest {

    private static final String PATH = "/mediation/order_config";
    private static final long MINUTE = 60000;

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        MediationManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refreshesOnItsSuccessAndFailureIntervals() throws Exception {
        AppsPriorityCache cache = new AppsPriorityCache();
        MediationManager.Settings settings = MediationManager.sSettings;
        // The last failure and success are set relative to now, so their ages can be chosen.
        long now = System.currentTimeMillis();

        fetch(cache, 1); // nothing served yet: a failure
        assertTrue(settings.getLastPriorityUpdateFailTime() >= now);
        // Nine minutes ago is inside even the shortest failure wait of 11 minutes, so the count
        // stays at 1.
        settings.setLastPriorityUpdateFailTime(now - 9 * MINUTE);
        fetch(cache, 1); // within 10 (+1..3) minutes of the failure

        // Fourteen minutes is past the longest failure wait of 13 minutes, so a request goes out.
        // Serving {} makes it a success.
        settings.setLastPriorityUpdateFailTime(now - 14 * MINUTE);
        server.serve(PATH, "{}");
        fetch(cache, 2);
        assertTrue(settings.getLastPriorityUpdateSuccessTime() >= now);
        // 120 minutes is short of the shortest success wait of 181 minutes.
        settings.setLastPriorityUpdateSuccessTime(now - 120 * MINUTE);
        fetch(cache, 2); // within 3 hours (+1..5 minutes) of the success

        // 190 minutes is past the longest success wait of 185 minutes, so a third request goes
        // out.
        settings.setLastPriorityUpdateSuccessTime(now - 190 * MINUTE);
        fetch(cache, 3);
    }

    /**
     * Asks for a priority past the one-minute throttle, waits for the refresh to end and checks
     * how many requests the server has had by then.
     */
    private void fetch(AppsPriorityCache cache, int requests) throws Exception {
        cache.resetTimestamps();
        cache.getPriority(1);
        // loading is private and read by reflection. The refresh is over once it is false.
        Field field = AppsPriorityCache.class.getDeclaredField("loading");
        field.setAccessible(true);
        AtomicBoolean loading = (AtomicBoolean) field.get(cache);
        assertTrue(TestBackend.waitFor(() -> {
            // The main looper is idled on each check so the refresh's main-thread work can run
            // while the test waits.
            ShadowLooper.idleMainLooper();
            return !loading.get();
        }));
        assertEquals(requests, server.received(PATH).size());
    }
}
