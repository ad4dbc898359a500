package com.daltedex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.func.apptracer.AppTracerImpl;
import com.daltedex.business.func.apptracer.PageType;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.func.noah.usage.UsageDataCollector;
import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;
import com.daltedex.tark.serverlocating.ServerRegion;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class UsageTokenTest {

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
    public void recordedEventReachesTheUsageServerWithTheCommonFields() throws Exception {
        TestBackend.giveToken("token-usage");
        bbase.usage().record("/B/FILTER_ON", "night");
        bbase.usage().send();

        // Batches of 50 records may have gone out before the send: the upload that holds it.
        assertTrue(TestBackend.awaitUpload(server, "FILTER_ON"));
        // get() cannot fail here, because awaitUpload has already seen an upload holding the text.
        BackendServer.Request upload = server.received("/usage/upload").stream().filter(r -> r.text().contains("FILTER_ON")).findFirst().get();
        assertEquals("auth_token=token-usage", upload.header("Cookie"));
        JSONArray records = new JSONObject(upload.text()).getJSONArray("records");
        // The record just made is expected to be the last one in its upload.
        JSONObject record = records.getJSONObject(records.length() - 1);
        assertEquals("/B/FILTER_ON", record.getString("event"));
        // The record call passes no type, so the type is expected to follow from the event name.
        assertEquals("night_filter", record.getString("type"));
        JSONObject params = record.getJSONObject("params");
        assertEquals("night", params.getString("record"));
        assertEquals("token-usage", params.getString("b_token"));
        assertEquals(String.valueOf(Utils.getVersionCode(bbase.app())), params.getString("app_version"));
        assertEquals(bbase.tracer().getAppSessionId(), params.getString("app_sid"));
        assertEquals(bbase.tracer().getPageSessionId(), params.getString("page_sid"));
    }

    @Test
    public void usageSwitchedOffBeforeTheSdkStartsStaysOff() throws Exception {
        TestBackend.giveToken("token-usage");
        // The switch is static and outlives this test, so the finally turns it back on even if
        // init or record throws.
        UsageDataCollector.setUsageLogEnable(false);
        try {
            // The SDK's start (and the ad SDK's) initialises the usage part.
            bbase.usage().init();
            bbase.usage().record("/B/SWITCHED_OFF", "1");
        } finally {
            UsageDataCollector.setUsageLogEnable(true);
        }
        bbase.usage().record("/B/SWITCHED_ON", "1");
        bbase.usage().send();
        assertTrue(TestBackend.awaitUpload(server, "SWITCHED_ON"));
        // This is checked only after SWITCHED_ON arrived: a record made while the switch was off
        // must never be sent.
        assertTrue(server.received("/usage/upload").stream().noneMatch(r -> r.text().contains("SWITCHED_OFF")));
    }

    @Test
    public void activationStoresTheTokenAndRunsTheWaitingActionsAndAnUpgradeBringsANewOne() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        // No token is given in this test, so the action can run only after an activation against
        // the backend.
        TokenProvider.tokenVaildAction(() -> ran.set(true));

        assertTrue(TestBackend.waitFor(ran::get));
        String token = server.tokenOf(Utils.getIdentifier(bbase.app()));
        assertNotNull(token);
        assertEquals(token, bbase.getToken());
        assertTrue(TokenProvider.checkToken(bbase.app()));
        assertEquals(bbase.BBaseInitStatus.COMPLETE, bbase.initStatus());

        // After an upgrade (the token came from an older version) an activation brings a new one.
        SharePreUtils.getInstance().setIntValue(SettingId.LAST_ACTIVATE_VERSION, Utils.getVersionCode(bbase.app()) - 1);
        // Moves the main looper's clock three seconds ahead so that work posted with a delay gets
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // The version is stored just before the token, so the wait is for both.
        assertTrue(TestBackend.waitFor(() -> TokenProvider.checkToken(bbase.app()) && !token.equals(bbase.getToken())));
        assertEquals(server.tokenOf(Utils.getIdentifier(bbase.app())), bbase.getToken());
    }

    @Test
    public void fiftyRecordsAreSentAsABatchWithoutASend() throws Exception {
        TestBackend.giveToken("token-usage");
        for (int i = 0; i < 50; i++) {
            // Exactly 50 records and no send, so any upload must come from the batch size alone.
            bbase.usage().record("batch_record", i);
        }
        assertTrue(TestBackend.awaitUpload(server, "batch_record"));
    }

    @Test
    public void davinciDomainComesFromTheConfigOrTheServerLocator() {
        assertEquals(server.domain(), DavinciHelper.getDomain());

        // With the domain "auto" or empty, the locator is expected to pick the region from the
        // default locale: EU for Germany.
        Locale.setDefault(Locale.GERMANY);
        bbase.account().getDavinci().setDomain("auto");
        assertEquals(ServerRegion.EU.getServerAddress(), DavinciHelper.getDomain());
        bbase.account().getDavinci().setDomain("");
        assertEquals(ServerRegion.EU.getServerAddress(), DavinciHelper.getDomain());
        // The default locale is process-wide and would otherwise carry into later tests.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void pageTypeOfRegisteredAndUnregisteredPages() {
        ((AppTracerImpl) bbase.tracer()).getRegisterPageTypeMap().put("a.Registered", PageType.secondary_page);
        // A registered class name gives its registered type, and any other name gives the default
        // passed in.
        assertEquals("secondary_page", PageType.getPageType("a.Registered", PageType.activity));
        assertEquals("activity", PageType.getPageType("a.Other", PageType.activity));
    }
}
