package com.daltedex.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.func.referrer.ReferrerHandler;
import com.daltedex.business.func.upgrade.UpgradeGuideActivity;
import com.daltedex.business.utils.EmailChooser;
import com.daltedex.business.utils.SharePreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkToolsTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A fake installed app whose main activity is packageName + ".Main".
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void emailChooserSendsStraightToTheOnlyMailApp() {
        // Exactly one app answers mailto, so the chooser sends straight to it with ACTION_SEND.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), app("com.example.mail"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new EmailChooser(activity, "feedback@example.com").show();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail", sent.getPackage());
        assertArrayEquals(new String[]{"feedback@example.com"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body begins with an applicationId line naming this app.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("applicationId: " + app.getPackageName()));
    }

    @Test
    public void upgradeConfigFromTheServerOpensTheGuideAndA304ReusesTheCache() throws Exception {
        server.serve("/muse/app/upgrade", "{\"error_code\":0,\"can_upgrade\":true,\"force_upgrade\":false,"
                + "\"frequence\":\"1|0\",\"change_log\":\"Softer colours\",\"style\":\"a\","
                + "\"config\":{\"title\":\"New version\",\"subtitle\":\"2.0\"}}");
        Robolectric.buildActivity(Activity.class).setup();
        bbase.upgrade().checkUpdate();

        assertTrue(TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        UpgradeGuideActivity guide = Robolectric.buildActivity(UpgradeGuideActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("New version", ((TextView) guide.findViewById(R.id.title)).getText().toString());
        assertEquals("Softer colours", ((TextView) guide.findViewById(R.id.upgrade_info)).getText().toString());
        // force_upgrade is false, so the guide can be closed.
        assertEquals(View.VISIBLE, guide.findViewById(R.id.close).getVisibility());
        guide.findViewById(R.id.update).performClick();
        // The update button opens the store page for this package.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(guide).getNextStartedActivity().getDataString());

        // The second check sends If-None-Match; the cached config must still open the guide.
        bbase.upgrade().checkUpdate();
        BackendServer.Request second = server.await("/muse/app/upgrade", 2, 5000);
        assertNotNull(second.header("If-None-Match"));
        assertTrue(TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(UpgradeGuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedReferrerTargetUrlIsOpenedOnce() {
        app.sendBroadcast(new Intent(ReferrerHandler.ACTION_INSTALL_REFERRER)
                .putExtra("referrer", "utm_source=ads&target_url=nightfilter%3A%2F%2Fmain%3Ftab%3Dreport"));
        shadowOf(Looper.getMainLooper()).idle();

        // The first call opens the stored link and returns true; the link is then used up, so the
        // second returns false.
        assertTrue(bbase.applink().handleDeferredDeepLink(app));
        assertEquals("nightfilter://main?tab=report", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(bbase.applink().handleDeferredDeepLink(app));
    }

    @Test
    public void openStartsACustomTabInTheBrowser() {
        // A browser for http links plus a custom tabs service, so open uses a tab in that browser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), app("com.example.browser"));
        ComponentName tabs = new ComponentName("com.example.browser", "com.example.browser.Tabs");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(app.getPackageManager()).addIntentFilterForService(tabs,
                new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));

        bbase.webview().open("https://example.com/help");

        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/help", tab.getDataString());
        assertEquals("com.example.browser", tab.getPackage());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // The toolbar takes the app's colorPrimary.
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
    }

    /**
     * Counts this event's log lines under the retention tag.
     */
    private static long retentionEvents(String event) {
        return ShadowLog.getLogsForTag("RetentionDataCollect").stream()
                .filter(log -> log.msg.equals("log event: " + event)).count();
    }

    @Test
    public void appsflyerRetentionDayOneFiresOnTheNextDayAndNotTwice() throws Exception {
        SharePreUtils prefs = SharePreUtils.getInstance();
        long now = System.currentTimeMillis();
        // Installed 25 hours ago, with the next active time just passed, so day 1 is due.
        prefs.putLong("FIRST_INSTALL_TIME", now - DateUtils.DAY_IN_MILLIS - DateUtils.HOUR_IN_MILLIS);
        prefs.putLong("APPSFLYER_NEXT_ACTIVE_TIME", now - 1);
        bbase.Ext.initBBaseApp(app, null);
        assertEquals(1, retentionEvents("af_retention_day_1"));

        // Next active time 0: a second init must not log day 1 again.
        prefs.putLong("APPSFLYER_NEXT_ACTIVE_TIME", 0);
        bbase.Ext.initBBaseApp(app, null);
        assertEquals(1, retentionEvents("af_retention_day_1"));
    }
}
