package com.daltedex.business.func.switches;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.TestBackend;
import com.daltedex.business.bbase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchesTest {

    private static final String API = "/muse/app/switches";

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void switchesChangeAfterUpdateConfigFromNetAndSurviveAnUnchangedConfig() throws Exception {
        server.serve(API, "{\"sw101\":true,\"sw102\":false}");
        // Before any fetch, the default passed in is returned.
        assertFalse(bbase.switches().getBoolean("sw101", false));

        bbase.switches().updateConfigFromNet();
        assertTrue(TestBackend.waitFor(() -> bbase.switches().getBoolean("sw101", false)));
        assertFalse(bbase.switches().getBoolean("sw102", true));

        // Unchanged: the backend answers 304 and the switches stay.
        bbase.switches().updateConfigFromNet();
        // The second request must carry If-None-Match from the first answer, so the backend can
        // answer 304.
        BackendServer.Request again = server.await(API, 2, 5000);
        assertNotNull(again.header("If-None-Match"));
        // A 304 brings no change to wait for, so a fixed pause lets the answer be handled before
        // the switch is read.
        Thread.sleep(200);
        assertTrue(bbase.switches().getBoolean("sw101", false));

        // A new body makes a changed answer, and sw101 false must replace the kept value.
        server.serve(API, "{\"sw101\":false}");
        bbase.switches().updateConfigFromNet();
        assertTrue(TestBackend.waitFor(() -> !bbase.switches().getBoolean("sw101", true)));
    }
}
