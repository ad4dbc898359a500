package com.daltedex.business;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.base.DefaultBconfig;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK in the test's application with its davinci domain pointed at a fresh backend
 * stand-in.
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static BackendServer start() {
        // The server comes first so its domain is known, the SDK is initialised next, and the
        // domain is set last so that it is the one in place when the test runs.
        BackendServer server = BackendServer.start();
        bbase.Ext.initBBaseApp(RuntimeEnvironment.getApplication(), new DefaultBconfig());
        bbase.account().getDavinci().setDomain(server.domain());
        return server;
    }

    /**
     * Stores a token as a finished activation of this version would.
     */
    public static void giveToken(String token) {
        SharePreUtils prefs = SharePreUtils.getInstance();
        prefs.setStringValue(SettingId.ACTIVATE_TOKEN, token);
        // The stored version is the current version code, so the token counts as current and not
        // as one left by an older version.
        prefs.setIntValue(SettingId.LAST_ACTIVATE_VERSION, Utils.getVersionCode(bbase.app()));
    }

    /**
     * Waits up to five seconds for a usage upload that holds the text.
     */
    public static boolean awaitUpload(BackendServer server, String text) throws InterruptedException {
        return waitFor(() -> server.received("/usage/upload").stream().anyMatch(r -> r.text().contains(text)));
    }

    /**
     * Waits up to five seconds for the condition.
     */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 100 checks 50 ms apart make the five seconds. The condition is checked once more after
        // the last sleep, so a result that lands during it still counts.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
