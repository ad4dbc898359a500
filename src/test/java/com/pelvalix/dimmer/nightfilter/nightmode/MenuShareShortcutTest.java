package com.pelvalix.dimmer.nightfilter.nightmode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.TestBackend;
import com.daltedex.business.bbase;
import com.daltedex.business.func.gdpr.PrivacySettingsActivity;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.colibrow.sharekits.ShareActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.MainFilterActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.TestActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.WelcomeActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.fragment.MenuFragment;
import com.pelvalix.dimmer.nightfilter.nightmode.service.FloatingService;
import com.pelvalix.dimmer.nightfilter.nightmode.shortcut.ComponentAliasHelper;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.ScreenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The Menu tab's rows, the Filter tab's share buttons, the shortcut and launcher alias behind the
 * remote switches, and the debug screen, each from where the user or the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuShareShortcutTest {

    private static final String SHORTCUT_SUCCESS = "nightfilter.shortcut.CREATE_PINNED_SHORTCUT_SUCCESS";

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theMenuSwitchesSetTheirSettingsAndCallTheirParts() throws Exception {
        MainFilterActivity main = StartApp.launch(server);
        shadowOf(app).clearBroadcastIntents();

        main.findViewById(R.id.preference_notification).performClick();
        assertFalse(PreferenceSettings.isAlwaysShowNotification());
        assertEquals("sd_notification_update", last(shadowOf(app).getBroadcastIntents()).getAction());

        main.findViewById(R.id.preference_fatigue).performClick();
        assertFalse(PreferenceSettings.isFatigueReminder());

        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.preference_dimmer_popup).performClick();
        assertTrue(PreferenceSettings.isDimmerPopup());
        assertEquals(FloatingService.ACTION_SHOW, last(shadowOf(app).getAllStartedServices()).getAction());
        main.findViewById(R.id.preference_dimmer_popup).performClick();
        assertFalse(PreferenceSettings.isDimmerPopup());
        assertEquals(FloatingService.ACTION_HIDE, last(shadowOf(app).getAllStartedServices()).getAction());
    }

    @Test
    public void theMenuRowsOpenThePermissionGuideTheFeedbackChooserAndThePrivacyPage() throws Exception {
        resolvable(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + app.getPackageName())),
                "com.android.settings");
        resolvable(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), "com.mail.one");
        resolvable(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), "com.mail.two");
        MainFilterActivity main = StartApp.launch(server);
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.preference_permission).performClick();
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup missing = guide.findViewById(R.id.bbase_permission_list);
        missing.getChildAt(0).findViewById(R.id.bbase_permission_button).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.preference_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView mailApps = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        assertEquals(2, mailApps.getChildCount());
        mailApps.getChildAt(1).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.mail.two", mail.getPackage());
        assertArrayEquals(new String[]{main.getString(R.string.feedback_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        main.findViewById(R.id.preference_policy).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacySettingsActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacySettingsActivity page = Robolectric.buildActivity(PrivacySettingsActivity.class, privacy).setup().get();
        page.findViewById(R.id.bbase_privacy_policy).performClick();
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().startsWith(main.getString(R.string.url_policy_all)));
    }

    @Test
    public void theShareButtonsReachTheShareKitsChannelsWithTheStorePage() throws Exception {
        // INTERNET is granted at install; the share kit asks for the storage permission first.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainFilterActivity main = StartApp.launch(server);
        String store = ScreenUtils.PLAY_STORE_URL + app.getPackageName();

        Intent facebook = share(main, R.id.share_facebook);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertEquals(store, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));

        assertEquals(store, share(main, R.id.share_twitter).getData().getQueryParameter("url"));

        Intent instagram = share(main, R.id.share_instagram);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.mipmap.icon_logo),
                instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent other = share(main, R.id.share_other);
        assertEquals(Intent.ACTION_CHOOSER, other.getAction());
        assertEquals(main.getString(R.string.app_name) + " " + store,
                ((Intent) other.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withSw102TheMainScreenPinsTheShortcutAndTheReceiverRecordsIt() throws Exception {
        ComponentName alias = disabledAlias();
        switches("{\"sw102\":true}");
        StartApp.launch(server);

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(WelcomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(pinned.get(0).getIntent(), 0).activityInfo.name);
        assertTrue(SharePreUtils.getInstance().getBoolean("create_shortcut_success", false));
        // From Android 8 on, a manifest receiver of an app that targets it gets only broadcasts
        // that name the app.
        Intent callback = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            callback = SHORTCUT_SUCCESS.equals(sent.getAction()) ? sent : callback;
        }
        assertEquals(app.getPackageName(), callback.getPackage());
        // sw101 is off: the alias stays as it was.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(alias));
    }

    @Test
    public void sw101AloneEnablesTheAliasAndPinsNoShortcut() throws Exception {
        ComponentName alias = disabledAlias();
        switches("{\"sw101\":true,\"sw102\":false}");
        StartApp.launch(server);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(alias));
        assertTrue(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }

    @Test
    public void inADebugBuildTheToolbarIconOpensTheTestScreenWhoseSignatureGateHolds() throws Exception {
        bbase.Ext.setDebug(true);
        MainFilterActivity main = StartApp.launch(server);
        View icon = main.findViewById(R.id.toolbar_menu);
        assertEquals(View.VISIBLE, icon.getVisibility());
        shadowOf(main).clearNextStartedActivities();

        icon.performClick();
        Intent test = shadowOf(main).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("action_filter_test", test.getAction());
        TestActivity screen = Robolectric.buildActivity(TestActivity.class, test).setup().get();
        // Not signed with the maker's debug key: the screen refuses.
        assertTrue(screen.isFinishing());
        assertEquals("Wrong Signature", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The Menu tab's ad: a load check that failed offline is tried again when the tab comes back.
     */
    @Test
    public void theMenuAdIsTriedAgainAfterALoadCheckFailedOffline() throws Exception {
        MainFilterActivity main = StartApp.launch(server);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        ViewPager pager = main.findViewById(R.id.viewpager);
        View ad = null;
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            ad = tab instanceof MenuFragment ? tab.getView().findViewById(R.id.adview_container) : ad;
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ad.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    /**
     * Taps a share button; returns what the share kit's screen then started.
     */
    private static Intent share(MainFilterActivity main, int button) {
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(button).performClick();
        Intent toKit = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toKit.getComponent().getClassName());
        ShareActivity kit = Robolectric.buildActivity(ShareActivity.class, toKit).setup().get();
        return shadowOf(kit).getNextStartedActivity();
    }

    /**
     * The remote switches as the backend serves them and the SDK fetches them.
     */
    private void switches(String json) throws InterruptedException {
        bbase.account().getDavinci().setDomain(server.domain());
        server.serve("/muse/app/switches", json);
        bbase.switches().updateConfigFromNet();
        assertTrue(TestBackend.waitFor(() -> SharePreUtils.getInstance().getString("bbase_remote_switches", null) != null));
    }

    private ComponentName disabledAlias() {
        ComponentName alias = ComponentAliasHelper.getAliasComponent(app);
        app.getPackageManager().setComponentEnabledSetting(alias, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        return alias;
    }

    /**
     * Another app's screen that answers the intent.
     */
    private void resolvable(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }
}
