package com.daltedex.deatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.TestBackend;
import com.daltedex.business.bbase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The monitor as the app starts it (BaseApplication hands it the usage recorder): what the native
 * side reports of a socket reaches the usage upload.
 */
@RunWith(RobolectricTestRunner.class)
public class DeattingTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // Unlike TestBackend.start, this does not call initBBaseApp. The monitor is used as the
        // app's own start sets it up.
        server = BackendServer.start();
        bbase.account().getDavinci().setDomain(server.domain());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSocketReportReachesTheUsageUploadOnceAndOneWithoutAnIpIsDropped() throws Exception {
        // Two identical reports must count once, and a report with a null ip must be dropped.
        reportFromNative("192.0.2.10", "reported.example");
        reportFromNative("192.0.2.10", "reported.example");
        reportFromNative(null, "dropped.example");
        // Lets the main-looper work from the reports run before the send.
        shadowOf(Looper.getMainLooper()).idle();
        bbase.usage().send();

        // Waits for the first matching record, then checks that no second one was uploaded.
        assertTrue(TestBackend.waitFor(() -> connections("reported.example") > 0));
        assertEquals(1, connections("reported.example"));
        assertEquals(0, connections("dropped.example"));
    }

    @Test
    public void startMonitorOffTheMainThreadIsRefused() throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // A new thread is never the main thread. Any throwable is kept so it can be checked on the
        // test thread.
        Thread worker = new Thread(() -> {
            try {
                Deatting.startMonitor();
            } catch (Throwable e) {
                thrown.set(e);
            }
        });
        worker.start();
        worker.join();
        // The message shows that the refusal came from the main-thread rule and not from some
        // other error.
        assertEquals("startMonitor must be called in main thread!", thrown.get().getMessage());
    }

    /**
     * A TCP connection over HTTPS to port 443, as the native library posts it.
     */
    private static void reportFromNative(String ip, String domain) throws Exception {
        // postFromNative is private and reached by reflection, so these types must match its
        // declared parameters.
        Method post = Deatting.class.getDeclaredMethod("postFromNative", int.class, int.class, String.class, int.class, String.class);
        post.setAccessible(true);
        // The target is null because the method is static, and 443 is the port.
        post.invoke(null, 1, 2, ip, 443, domain);
    }

    /**
     * The security_monitor records of that domain in all uploads so far.
     */
    private int connections(String domain) {
        int count = 0;
        for (BackendServer.Request upload : server.received("/usage/upload")) {
            try {
                JSONArray records = new JSONObject(upload.text()).getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    if ("security_monitor".equals(record.getString("type"))
                            && domain.equals(record.getJSONObject("params").optString(MonitorKeys.KEY_TARGET_DOMAIN))) {
                        count++;
                    }
                }
            } catch (JSONException e) {
                // A malformed upload fails the test instead of being skipped.
                throw new AssertionError(e);
            }
        }
        return count;
    }
}
