package com.daltedex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.anticheat.AntiCheatCollector;
import com.daltedex.business.func.noah.presentation.PresentationClient;
import com.daltedex.business.ui.PrivacyConsentDialog;
import com.daltedex.noah.ararat.AraratData;
import com.daltedex.noah.ararat.DataChannel;
import com.daltedex.noah.presentation.pigeon.XingePigeonData;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.RegistrationIntentService;
import com.daltedex.presentation.service.history.PresentHistoryManager;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Promotions, feeds, push and anti-cheat upload against a backend started per test, with
 * token-noah given.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahPushAntiCheatTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.giveToken("token-noah");
        app = RuntimeEnvironment.getApplication();
        // The promotion client and service are process singletons: start each test afresh.
        field(PresentationClient.class, "sInst").set(null, null);
        field(PresentationSystem.class, "sInstance").set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void statusbarToastFromTheServerIsNotifiedAndItsClickReachesTheClient() throws Exception {
        // The toast served in the presentation feed should show as one notification titled by its
        // display text.
        startNoah("<presentation><StatusbarToast id=\"t1\" display=\"Dim tonight\" clickClean=\"true\"/></presentation>");
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The feed is fetched off the main thread, so this polls.
        assertTrue(idleUntil(() -> shadowOf(nm).size() == 1));
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Dim tonight", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Sending the content intent acts as a tap on the notification.
        notification.contentIntent.send();
        // The click cleans the toast (clickClean), which closes its notification.
        assertTrue(idleUntil(() -> shadowOf(nm).size() == 0));
        assertTrue(!PresentationManager.isToastExists("t1"));
    }

    @Test
    public void sendBroadcastActionFromXmlSendsItsBroadcast() throws Exception {
        String pkg = app.getPackageName();
        startNoah("<presentation><DummyToast id=\"d1\"><SendBroadcastAction packageName=\"" + pkg
                + "\" intent=\"com.example.PROMO\" data=\"promo://night\"><string name=\"k\">v</string>"
                + "</SendBroadcastAction></DummyToast></presentation>");
        assertTrue(idleUntil(() -> PresentationManager.getDummyToast() != null));

        // Performing the dummy toast runs its SendBroadcastAction.
        PresentationClient.getInstance(app).performDummyToast();
        Intent sent = null;
        // Keeps the last broadcast with the promo action among all broadcasts sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent = "com.example.PROMO".equals(intent.getAction()) ? intent : sent;
        }
        assertNotNull(sent);
        assertEquals(pkg, sent.getPackage());
        assertEquals("promo://night", sent.getDataString());
    }

    @Test
    public void feedDataFromTheServerReachesOnUpdateAndAnAnswerThatIsNotJsonReachesOnUpdateFailed() throws Exception {
        startNoah("<presentation/>");
        // Two entries; only "tips" matches this feed's name.
        server.serve("/ararat", "[{\"data_name\":\"tips\",\"content\":\"dim at 22:00\"},{\"data_name\":\"other\",\"content\":\"x\"}]");
        AtomicReference<String> updated = new AtomicReference<>();
        AtomicBoolean failed = new AtomicBoolean();
        AraratData feed = new AraratData("tips") {
            @Override
            public String getDefaultConf() {
                // The config used before any is fetched.
                return "{\"config\":{\"enable\":1,\"domain_name\":{\"name\":\"server\",\"assign\":1},\"module_name\":\"ararat\"},\"urlpack\":{}}";
            }

            @Override
            public void onUpdate() {
                updated.set(result.getCurrentResult());
            }

            @Override
            public void onUpdateFailed() {
                failed.set(true);
            }
        };
        DataChannel.getInstance().register(feed);
        DataChannel.getInstance().runDataChannel(feed);

        assertTrue(TestBackend.waitFor(() -> "dim at 22:00".equals(updated.get())));
        // An HTML body is not JSON, so the second run must reach onUpdateFailed.
        server.handle("/ararat/", request -> new BackendServer.Response(200, "<html>busy</html>"));
        DataChannel.getInstance().runDataChannel(feed);
        assertTrue(TestBackend.waitFor(failed::get));
    }

    @Test
    public void subscribingStoresTheTopicsTheServerReturns() throws Exception {
        bbase.fpush().init();

        // Waits up to 5000 ms for the first subscribe request.
        BackendServer.Request subscribe = server.await("/push/subscribe_topic", 1, 5000);
        assertNotNull(subscribe);
        assertEquals("auth_token=token-noah", subscribe.header("Cookie"));
        String pkg = app.getPackageName();
        // One topic is the package plus "_" and the language, e.g. pkg_en; the other is the
        // package alone.
        assertTrue(TestBackend.waitFor(() -> FirebaseMessaging.getInstance().getSubscribedTopics()
                .contains(pkg + "_" + Locale.getDefault().getLanguage())));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(pkg));
    }

    @Test
    public void xgRegistrationBindsItsTokenAndATextMessageReachesThePigeonDelivery() throws Exception {
        startNoah("<presentation/>");
        // Polls until the XG token is reported as sent; the token itself must then be stored.
        assertTrue(idleUntil(() -> PresentationSystem.getInstance().getHistoryManager().getSendToServerResult("XINGE")));
        assertNotNull(PresentationSystem.getInstance().getHistoryManager().getThirdpartyToken("XINGE"));

        // Delivered as an XG push message, limited to this package.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .setPackage(app.getPackageName()).putExtra("content", "update_push_message"));
        shadowOf(Looper.getMainLooper()).idle();
        List<XingePigeonData> received = PresentationSystem.getInstance().getPigeonDelivery().getReceived();
        // Checks the newest message, as earlier ones may also be held.
        assertEquals("update_push_message", received.get(received.size() - 1).getContent());
    }

    /**
     * The GCM job of a later start, when the instance id hands out a token other than the one
     * bound before: the new token is stored and bound.
     */
    @Test
    public void gcmRegistrationBindsAChangedToken() throws Exception {
        startNoah("<presentation/>");
        PresentHistoryManager history = PresentationSystem.getInstance().getHistoryManager();
        // An earlier bound token, as left by a previous start.
        history.setThirdpartyToken("GCM", "token-before");
        history.setSendToServerResult("GCM", true);

        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        // Reached through reflection so the job runs at once on the test thread.
        Method onHandleWork = RegistrationIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, new Intent());

        // The token the instance id hands out now; it must replace token-before.
        String token = InstanceID.getInstance(app).getToken(PresentationSystem.getInstance().getDefaultSenderId(), "GCM", null);
        assertEquals(token, history.getThirdpartyToken("GCM"));
        assertTrue(history.getSendToServerResult("GCM"));
    }

    @Test
    public void gestureIsUploadedAndItsFileDeletedOnErrorCodeZero() throws Exception {
        PrivacyConsentDialog dialog = new PrivacyConsentDialog(app);
        long t = SystemClock.uptimeMillis();
        // A down and an up 80 ms apart make one gesture.
        dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        dialog.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 102, 201, 0));
        File folder = new File(app.getFilesDir(), "anticheat");
        // The gesture is written to one file before any upload.
        assertTrue(TestBackend.waitFor(() -> folder.list() != null && folder.list().length == 1));

        // What the 30-second timer does: an upload tick on the processor's thread.
        ((Handler) field(AntiCheatCollector.getProcessor().getClass(), "mWorkingHandler")
                .get(AntiCheatCollector.getProcessor())).sendEmptyMessage(1);
        assertNotNull(server.await("/anticheat", 1, 5000));
        // The file is deleted once the server answers with error code 0.
        assertTrue(TestBackend.waitFor(() -> folder.list().length == 0));
        JSONObject gesture = new JSONObject(server.antiCheatData().get(0)).getJSONArray("d").getJSONObject(0);
        assertEquals("2", gesture.getString("type"));
        JSONArray records = gesture.getJSONArray("mes");
        assertEquals(2, records.length());
        // The second record's m_ps is 80, the 80 ms between down and up.
        assertEquals("80", records.getJSONObject(1).getString("m_ps"));
    }

    /**
     * Serves the promotion config as the "presentation" feed and starts the promotions as the
     * app does.
     */
    private void startNoah(String config) throws Exception {
        // Body shape: [{"data_name":"presentation","content":config}].
        JSONArray body = new JSONArray().put(new JSONObject().put("data_name", "presentation").put("content", config));
        server.serve("/ararat", body.toString());
        bbase.noah().start();
    }

    /**
     * Up to 100 polls 50 ms apart, about 5 s, idling the main looper each time so work posted from
     * other threads runs.
     */
    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Opens a private field for reading or writing.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
