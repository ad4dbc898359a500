package com.daltedex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.utils.hades.sdk.MaterialActivity;
import com.daltedex.backend.BackendServer;
import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.daltedex.business.func.hades.HadesManager;
import com.daltedex.business.func.hades.enterskip.AbsEnterSkipUtility;
import com.daltedex.business.func.hades.enterskip.EnterSkipMaterial;
import com.daltedex.business.func.hades.enterskip.EnterSkipTemplate;
import com.daltedex.business.utils.SharePreUtils;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.ExitProgressActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.GuideActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.MainFilterActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.WelcomeActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.core.MaterialView;
import com.solnetec.aw.bean.Product;
import com.solnetec.aw.config.ProductLoader;
import com.solnetec.aw.config.ProductStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Ad flows against a backend started for each test, with token-ads already given.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.giveToken("token-ads");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Moves the main looper's clock on by millis and runs what falls due; idle(0) runs only what
     * is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void embeddedAdFillsItsContainerAndAClickRecordsUsage() throws Exception {
        // The ad space at index 4 of the account config's other ad spaces.
        final int id = bbase.account().getMaterial().getOthers().get(4).getDavinciId();
        final BBaseMaterialViewCompat container = new BBaseMaterialViewCompat(bbase.app());
        // An array, so the anonymous callback can set it.
        final IEmbeddedMaterial[] shown = new IEmbeddedMaterial[1];
        bbase.hades().checkCanLoad(new HadesManager.OnCheckCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                bbase.hades().showEmbeddedUseBBase(id, container, new EnterSkipTemplate(), new HadesManager.OnEmbeddedMaterialFetchCallback() {
                    @Override
                    public void onSuccess(IEmbeddedMaterial material) {
                        shown[0] = material;
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }

            @Override
            public void OnError() {
            }

            @Override
            public void OnTokenFail() {
            }
        });
        // The posted callbacks run here; the fetch must finish within this idle.
        idle(0);

        assertNotNull(shown[0]);
        assertEquals(shown[0].getTitle(), ((TextView) container.findViewById(R.id.title)).getText().toString());
        assertEquals(shown[0].getActionTitle(), ((TextView) container.findViewById(R.id.cta)).getText().toString());
        container.findViewById(R.id.cta).performClick();
        // Sends the usage records still pending, which should include the click.
        bbase.usage().send();
        // Batches of 50 records may have gone out before the send: the events of all uploads.
        assertTrue(TestBackend.awaitUpload(server, "AD_CLICK"));
        List<BackendServer.Request> uploads = server.received("/usage/upload");
        List<String> events = new ArrayList<>();
        for (BackendServer.Request upload : uploads) {
            JSONArray records = new JSONObject(upload.text()).getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                events.add(record.getString("event") + "@" + record.getJSONObject("params").optString("adspace"));
            }
        }
        // Each entry reads "event@adspace", e.g. "/B/AD_CLICK@" + id; the message lists every
        // event on failure.
        assertTrue(events.toString(), events.contains("/B/AD_SHOWN@" + id));
        assertTrue(events.toString(), events.contains("/B/AD_CLICK@" + id));
    }

    @Test
    public void aReusedAdLayoutHoldsOnlyTheNewAdsBanner() {
        int id = bbase.account().getMaterial().getOthers().get(4).getDavinciId();
        BBaseMaterialViewCompat container = new BBaseMaterialViewCompat(bbase.app());
        MaterialView row = new MaterialView();
        // No callback: only the layout is checked.
        bbase.hades().showEmbeddedUseBBase(id, container, row, null);
        idle(0);
        bbase.hades().showEmbeddedUseBBase(id, container, row, null);
        idle(0);
        // The second show into the same row replaces the first banner and does not add a second
        // one.
        assertEquals(1, ((ViewGroup) row.getBannerView()).getChildCount());
    }

    /**
     * The launcher: on a first run the guide comes after the enter ad's minimum time, with the ad
     * over it; without a token it comes on the request's timeout, with no ad.
     */
    @Test
    public void theLauncherShowsTheEnterAdAfterTheMinTimeAndGoesOnWithoutItOnTimeout() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // At 1 s nothing has started yet; the start happens between 1 s and 7 s.
        idle(1000);
        assertNull(app.getNextStartedActivity());
        idle(6000);
        // The most recent start comes first.
        assertEquals(MaterialActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertEquals(GuideActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // Without a token the request waits for an activation that the stopped backend never gives.
        server.stop();
        // An empty token makes the launcher ask for an activation.
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, "");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // At 4 s nothing has started; the guide follows by 6 s.
        idle(4000);
        assertNull(app.getNextStartedActivity());
        idle(2000);
        assertEquals(GuideActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // No ad was started for the token-less launch.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void backOnTheMainScreenShowsTheExitAdThenTheExitScreen() {
        MainFilterActivity main = Robolectric.buildActivity(MainFilterActivity.class).setup().get();
        idle(2500);
        // After 2.5 s on the main screen the exit ad is cached, so back can show it.
        assertTrue(bbase.hades().hasCache(bbase.account().getMaterial().getExit().getDavinciId()));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drops the starts from the main screen's setup.
        app.clearNextStartedActivities();
        main.onBackPressed();
        // The most recent start comes first.
        Intent exit = app.getNextStartedActivity();
        assertEquals(ExitProgressActivity.class.getName(), exit.getComponent().getClassName());
        assertEquals(MaterialActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        ExitProgressActivity progress = Robolectric.buildActivity(ExitProgressActivity.class, exit).setup().get();
        progress.onBackPressed();
        // Back is ignored on the progress screen; it finishes by itself within 2 s.
        assertFalse(progress.isFinishing());
        idle(2000);
        assertTrue(progress.isFinishing());
    }

    @Test
    public void enterSkipViewFinishesOnSkip() {
        ActivityController<BBaseActivity> host = Robolectric.buildActivity(BBaseActivity.class).setup();
        final boolean[] finished = new boolean[1];
        EnterSkipMaterial enterSkip = initEnterSkip(host.get(), finished);
        View view = enterSkip.getView();
        host.get().setContentView(view);
        idle(0);

        assertEquals("Install", ((TextView) view.findViewById(R.id.cta)).getText().toString());
        view.findViewById(R.id.btn_launch_skip).performClick();
        assertTrue(finished[0]);
        // Tears the host down so the enter-skip screen does not outlive this test.
        host.pause().stop().destroy();
    }

    /**
     * The enter-skip screen over host, with the app's own description; finished[0] turns true when
     * it finishes.
     */
    private static EnterSkipMaterial initEnterSkip(BBaseActivity host, final boolean[] finished) {
        EnterSkipMaterial enterSkip = EnterSkipMaterial.getInstance();
        enterSkip.init(host, () -> finished[0] = true, new AbsEnterSkipUtility() {
            @Override
            public int getDescriptionResource() {
                return R.string.app_name;
            }
        });
        return enterSkip;
    }

    @Test
    public void enterSkipCountdownPausedAfterItsLastTickStillFinishes() throws Exception {
        // Only created, so the view is in place before start and resume.
        ActivityController<BBaseActivity> host = Robolectric.buildActivity(BBaseActivity.class).create();
        final boolean[] finished = new boolean[1];
        EnterSkipMaterial enterSkip = initEnterSkip(host.get(), finished);
        host.get().setContentView(enterSkip.getView());
        host.start().resume().visible();
        // The five ticks of the timer wait for the main thread, which pauses the screen first.
        Thread.sleep(5500);
        // Pausing before the main looper runs, so the last tick reaches an already paused screen
        // and must still finish.
        host.pause();
        idle(0);
        assertTrue(finished[0]);
        host.stop().destroy();
    }

    @Test
    public void appWallDeliversTheSortedProductAndReadsItsCacheWhenTheServerIsDown() throws Exception {
        // Weights arrive as 3, 1, 2; the delivered product is sorted ascending, 1 first and 3
        // last.
        server.serve("/integrated/common_config",
                "{\"error_code\":0,\"gbmx_family\":[{\"weight\":3},{\"weight\":1},{\"weight\":2}]}");
        final List<Product> delivered = new ArrayList<>();
        bbase.appwall().init();
        ProductLoader.addCallback(delivered::add);
        bbase.appwall().requestData();
        // Delivery is posted to the main looper, so each poll idles it.
        assertTrue(TestBackend.waitFor(() -> {
            idle(0);
            return !delivered.isEmpty();
        }));
        // The request carries the token as its auth cookie.
        assertEquals("auth_token=token-ads", server.received("/integrated/common_config").get(0).header("Cookie"));
        List<Product.GbmxFamilyBean> family = delivered.get(0).getGbmx_family();
        assertEquals(1, family.get(0).getWeight());
        assertEquals(3, family.get(2).getWeight());

        server.stop();
        // Server stopped and stored product cleared, so this init can only deliver from its cache,
        // with all 3 entries.
        ProductStore.getInstance().setProduct(null);
        delivered.clear();
        ProductLoader.addCallback(delivered::add);
        bbase.appwall().init();
        idle(0);
        assertEquals(3, delivered.get(0).getGbmx_family().size());
    }
}
