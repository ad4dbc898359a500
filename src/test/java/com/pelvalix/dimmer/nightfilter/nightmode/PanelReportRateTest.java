package com.pelvalix.dimmer.nightfilter.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.TestBackend;
import com.daltedex.business.bbase;
import com.daltedex.business.daemon.BBasePollingService;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.utils.SharePreUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.google.firebase.messaging.FirebaseMessaging;
import com.github.mikephil.charting.data.LineData;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.FilterReportActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.MainFilterActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.RateGuideActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.WelcomeActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.core.PollingTask;
import com.pelvalix.dimmer.nightfilter.nightmode.db.DataBaseManager;
import com.pelvalix.dimmer.nightfilter.nightmode.db.TimeRecord;
import com.pelvalix.dimmer.nightfilter.nightmode.service.FilterService;
import com.pelvalix.dimmer.nightfilter.nightmode.shortcut.ComponentAliasHelper;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DayUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PopupManager;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.UsageTimeRecorder;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.DimmerSettingLayout;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.ReportPopupView;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.SwitchFixWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

/**
 * The brightness panel, the usage report, the rate prompt and the polling housekeeping, each from
 * where the user or the system starts it; then the rules they rest on (the 3-day auto-off, the
 * continuous-use streak).
 */
@RunWith(RobolectricTestRunner.class)
public class PanelReportRateTest {

    /**
     * A day is 86,400,000 ms, and three days are 259,200,000 ms.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private BackendServer server;
    private Application app;
    private SharePreUtils prefs;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // The SDK is pointed at this test's server before anything starts, so the uploads that
        // tests await reach it.
        bbase.account().getDavinci().setDomain(server.domain());
        prefs = SharePreUtils.getInstance();
        // Robolectric makes a new application for each test in one process: the singletons that
        // hold the previous one's database or popup state are dropped.
        forget(DataBaseManager.class, "sDataBaseManager");
        forget(UsageTimeRecorder.class, "sInstance");
        forget(PopupManager.class, "sInstance");
    }

    @After
    public void tearDown() {
        // What this test's start left in the process for the next test's application: the SDK's
        // activation hold-off (3 s on its own thread, while Robolectric turns its clock back) and
        // the push topics that this test's server gave.
        Activator.getInstance(app).setActivating(false);
        FirebaseMessaging.getInstance().getSubscribedTopics().clear();
        server.stop();
    }

    @Test
    public void theBrightnessPanelOpensOnASwipeUpWritesTheSystemBrightnessAndAutoModeAndClosesOnASwipeDown() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        MainFilterActivity main = StartApp.launch(server);
        DimmerSettingLayout panel = main.findViewById(R.id.dimmer_setting_layout);
        View bottom = main.findViewById(R.id.bottom_layout);
        // When collapsed, the bottom strip is pushed down by the difference between the panel's
        // heights. When open, it sits at 0.
        float collapsedShift = DimmerSettingLayout.getMaxHeight() - DimmerSettingLayout.getMinHeight();
        assertTrue(panel.isCollapsed());
        assertEquals(collapsedShift, bottom.getTranslationY(), 0.5f);

        // A negative dy is a swipe up, because screen y grows downward.
        swipe(main, bottom, -300);
        assertFalse(panel.isCollapsed());
        assertEquals(0f, bottom.getTranslationY(), 0.5f);

        SeekBar seekBar = main.findViewById(R.id.dimmer_seek_bar);
        int[] at = new int[2];
        seekBar.getLocationInWindow(at);
        // The touch is at the bar's vertical centre, in window coordinates, like the events sent
        // to the activity.
        float y = at[1] + seekBar.getHeight() / 2f;
        // The drag runs from 90% of the bar's width to a quarter of it, so the level ends well
        // under half.
        touch(main, MotionEvent.ACTION_DOWN, at[0] + seekBar.getWidth() * 0.9f, y);
        touch(main, MotionEvent.ACTION_MOVE, at[0] + seekBar.getWidth() / 4f, y);
        touch(main, MotionEvent.ACTION_UP, at[0] + seekBar.getWidth() / 4f, y);
        int progress = seekBar.getProgress();
        // Progress is checked by range, not value: only that the drag landed left of the middle
        // and above zero.
        assertTrue(progress > 0 && progress < 50);
        // The level is scaled to 0..255 and truncated. For example, 25 gives 25/100*255 = 63.75,
        // which is written as 63.
        assertEquals((int) (progress / 100f * 255), Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Setting a level by hand also leaves the system in manual mode.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        TextView percent = main.findViewById(R.id.dimmer_percent);
        assertEquals(String.valueOf(progress), percent.getText().toString());

        main.findViewById(R.id.dimmer_auto_switch).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        // In auto mode the label shows "Auto" in place of the percentage.
        assertEquals("Auto", percent.getText().toString());

        swipe(main, bottom, 300);
        assertTrue(panel.isCollapsed());
        assertEquals(collapsedShift, bottom.getTranslationY(), 0.5f);
    }

    @Test
    public void thePollRecordsTheFilteredScreenTimeAndTheMorningPopupOpensTheReportOfIt() throws Exception {
        // With overlay permission the morning report comes as a popup window. The next test covers
        // the notification it gets without permission.
        ShadowSettings.setCanDrawOverlays(true);
        // The filter is on before the poll, so the screen time counts as protected, not
        // unprotected.
        FilterController.startFilterWithSettings(app);
        ServiceController<FilterService> service = AppTest.startedFilterService(app, null);
        long screenOn = screenOnMinutesAgo(20);
        poll();
        TimeRecord today = todaysRecord();
        // The app reads the real clock, so the recorded time can drift from this test's reading by
        // up to 2 s.
        assertEquals(System.currentTimeMillis() - screenOn, today.getProtected_time(), 2000);
        assertEquals(0L, (long) today.getUnprotected_time());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarm(alarms, "action_show_report_popup"));
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm's receiver asks FilterService to show the popup. Only running those intents
        // adds the window.
        runFilterServiceIntents(service);
        ReportPopupView popup = popup();
        assertNotNull(popup);

        // A tap removes the popup and starts the report.
        popup.findViewById(R.id.container).performClick();
        assertNull(popup());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FilterReportActivity.class.getName(), opened.getComponent().getClassName());
        FilterReportActivity report = Robolectric.buildActivity(FilterReportActivity.class, opened).setup().get();
        // The average is over seven days. For example, 20 minutes gives 20 / 7 = 2.857, formatted
        // as "2.9M", with no space before M.
        String average = new DecimalFormat("#.#").format(today.getProtected_time() / (float) MINUTE / 7) + "M";
        assertEquals(average, text(report, R.id.average_use_time));
        assertEquals(average, text(report, R.id.average_protect_time));
        assertEquals(report.getString(R.string.report_tip_positive), text(report, R.id.tip));
        LineData chart = chartData(report.findViewById(R.id.line_chart));
        // Point 6 is the last of the seven daily points, which is today's. It sits in the second
        // data set.
        assertEquals(today.getProtected_time() / (float) MINUTE, chart.getDataSets().get(1).getEntries().get(6).getY(), 0.01f);
        // The score counts up. After 2 s, with no unprotected time, it reads 100.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("100", text(report, R.id.score));
    }

    @Test
    public void withoutOverlayPermissionTheMorningReportComesAsANotificationThatOpensTheReportTab() throws Exception {
        // No overlay permission is granted here, so the report comes as a notification.
        MainFilterActivity running = StartApp.launch(server);
        AppTest.startedFilterService(app, null);
        // The filter is not started, so the 20 minutes are recorded as unprotected.
        screenOnMinutesAgo(20);
        poll();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarm(alarms, "action_show_report_popup"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getNotification(2300).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // 6 s is enough for the splash to move on, with or without its ad.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (!MainFilterActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(splash).getNextStartedActivity(); // after the enter ad
        }
        // The main screen (singleTask) gets it as a new intent while it runs, else starts with it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(running, next);
        // Tab 0 is the one the notification asks for. It is checked both when the main screen is
        // running and when it starts fresh.
        assertEquals(0, ((ViewPager) running.findViewById(R.id.viewpager)).getCurrentItem());
        MainFilterActivity main = Robolectric.buildActivity(MainFilterActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        TimeRecord today = todaysRecord();
        assertEquals(0L, (long) today.getProtected_time());
        // The main screen's tab puts a space before "M", unlike the report screen's "M".
        assertEquals(new DecimalFormat("#.#").format(today.getUnprotected_time() / (float) MINUTE / 7) + " M", text(main, R.id.average_use_time));
        assertEquals("0 M", text(main, R.id.average_protect_time));
        assertEquals("0", text(main, R.id.score));
        assertEquals(main.getString(R.string.report_tip_negative), text(main, R.id.tip));
    }

    @Test
    public void onTheThirdDayInARowSwitchingTheFilterOnAsksForARatingHateOpensFeedbackLoveTheStoreAndTheStarGuide() throws Exception {
        // The streak is already at 3 and the main screen was entered today, so this launch leaves
        // it at 3.
        prefs.putInt("continuous_use", 3);
        prefs.putLong("last_record_enter_main", today());
        // A mail app must resolve "mailto:" for the feedback to open one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp());
        MainFilterActivity main = StartApp.launch(server);
        SwitchFixWrapper filterSwitch = main.findViewById(R.id.filter_switch);

        // Switching the filter on with the streak at 3 brings up the rating dialog.
        filterSwitch.getSwitchView().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(main.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The second prompt comes a week after the first.
        prefs.putString("rate_cancel_time", String.valueOf(System.currentTimeMillis() - 8 * DAY));
        // The first click switches the filter off again. The second switches it on and brings the
        // prompt back, since the last cancel is 8 days old.
        filterSwitch.getSwitchView().performClick();
        filterSwitch.getSwitchView().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("?id=" + app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(RateGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        RateGuideActivity guide = Robolectric.buildActivity(RateGuideActivity.class, guideIntent).setup().visible().get();
        View[] stars = {guide.findViewById(R.id.start0), guide.findViewById(R.id.start1), guide.findViewById(R.id.start2),
                guide.findViewById(R.id.start3), guide.findViewById(R.id.start4)};
        // The last star grows as it lights, not before: its scale on the frame it is first lit.
        float[] scaleWhenLit = {0f};
        // The callback re-posts itself each frame until the last star is lit, then records that
        // star's scale once.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (stars[4].isEnabled()) {
                    scaleWhenLit[0] = stars[4].getScaleX();
                } else {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
        // 5 s covers the lighting of all five stars and the guide's closing.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(1f, scaleWhenLit[0], 0f);
        assertTrue(guide.isFinishing());
        for (View star : stars) {
            assertTrue(star.isEnabled());
        }
        // Once lit, the last star grows to 1.5 times its size.
        assertEquals(1.5f, stars[4].getScaleX(), 0.01f);
    }

    @Test
    public void afterThreeDaysWithoutUseThePollRecordsTheDayAndSwitchesTheFilterOffWithItsRemindersGone() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        FilterController.startFilterWithSettings(app);
        ServiceController<FilterService> service = AppTest.startedFilterService(app, null);
        // Every reminder is put up first, the report popup and three notifications, so the
        // auto-off can be seen removing them all.
        PopupManager.getInstance().showPopup(PopupManager.REPORT);
        PollingTask.showNotification();
        FilterController.showReportNotification(app);
        FilterController.showRelaxNotification(app);
        shadowOf(Looper.getMainLooper()).idle();
        runFilterServiceIntents(service);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : new int[]{2200, 2300, 2400}) {
            assertNotNull(shadowOf(notifications).getNotification(id));
        }
        assertNotNull(popup());
        // The filter was last opened 13 hours ago.
        prefs.putLong("last_open_filter_time", System.currentTimeMillis() - 13 * 60 * MINUTE);
        prefs.putLong("last_recode_used_12_hours_time", today() - DAY);
        // The last use was 3 days and a minute ago, just past the limit. The next test checks a
        // minute short of it.
        prefs.putLong("last_use_filter_time", System.currentTimeMillis() - 3 * DAY - MINUTE);
        long screenOn = screenOnMinutesAgo(5);

        poll();
        // Android destroys the stopped service; the hide requests that follow start a new one.
        assertEquals(FilterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The old service is destroyed as Android would. A fresh one then runs the hide requests.
        service.destroy();
        runFilterServiceIntents(Robolectric.buildService(FilterService.class).create());

        assertEquals(System.currentTimeMillis() - screenOn, todaysRecord().getProtected_time(), 2000);
        // The filtered day adds one to the count of days of use.
        assertEquals(1, prefs.getInt("filter_use_days", 0));
        // The stopped service's end sends the records.
        assertTrue(TestBackend.awaitUpload(server, "used_filter_12_hours"));
        assertFalse(FilterController.isAlive());
        assertTrue(AppTest.windows(app).isEmpty());
        for (int id : new int[]{2200, 2300, 2400}) {
            assertNull(shadowOf(notifications).getNotification(id));
        }
    }

    @Test
    public void theAutoOffWaitsForThreeFullDaysWithoutUseAndTheLauncherAlias() {
        prefs.putBoolean("alive", true);
        // A zero time of last use never triggers the auto-off.
        prefs.putLong("last_use_filter_time", 0L);
        bbase.ibc().getBBasePolling().pollingAction();
        assertTrue(FilterController.isAlive());

        // A minute short of three days, the filter stays on.
        prefs.putLong("last_use_filter_time", System.currentTimeMillis() - 3 * DAY + MINUTE);
        bbase.ibc().getBBasePolling().pollingAction();
        assertTrue(FilterController.isAlive());

        prefs.putLong("last_use_filter_time", System.currentTimeMillis() - 3 * DAY - MINUTE);
        ComponentName alias = ComponentAliasHelper.getAliasComponent(app);
        // Past three days, the filter still stays on while the launcher alias is disabled.
        ComponentAliasHelper.disableComponent(app, alias);
        bbase.ibc().getBBasePolling().pollingAction();
        assertTrue(FilterController.isAlive());

        // Only with the alias enabled does the same poll switch the filter off.
        ComponentAliasHelper.setComponentState(app, alias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        bbase.ibc().getBBasePolling().pollingAction();
        assertFalse(FilterController.isAlive());
    }

    @Test
    public void theStreakCountsDaysInARowOfOpeningTheMainScreenAndStartsOverAfterAGap() {
        prefs.putInt("continuous_use", 2);
        // Entered yesterday, so this entry continues the streak to 3.
        prefs.putLong("last_record_enter_main", today() - DAY);
        FilterController.recordEnterMain();
        assertTrue(FilterController.isContinuousUse());

        // A second entry on the same day leaves the count at 3.
        prefs.putLong("last_record_enter_main", today());
        FilterController.recordEnterMain();
        assertEquals(3, prefs.getInt("continuous_use", 0));

        // A gap of two days restarts the count at 1, which is no longer continuous use.
        prefs.putLong("last_record_enter_main", today() - 2 * DAY);
        FilterController.recordEnterMain();
        assertEquals(1, prefs.getInt("continuous_use", 0));
        assertFalse(FilterController.isContinuousUse());
    }

    /**
     * Now as the framework sees it (DateUtils.isToday): Robolectric's clock, which starts in 1970,
     * while the app's own code reads the real one.
     */
    private static long today() {
        return ShadowSystem.currentTimeMillis();
    }

    /**
     * The screen went on the given minutes ago (not before midnight); returns that time.
     */
    private long screenOnMinutesAgo(int minutes) {
        // The time is clamped at midnight, so today's record never takes in yesterday. For
        // example, at 00:10, "20 minutes ago" becomes 00:00 and gives 10 minutes.
        long time = Math.max(System.currentTimeMillis() - minutes * MINUTE, DayUtils.getToday().getTimeInMillis());
        prefs.putLong("open_screen_time", time);
        return time;
    }

    /**
     * One poll of the SDK's polling service, which runs the app's PollingTask.
     */
    private static void poll() {
        Robolectric.buildService(BBasePollingService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TimeRecord todaysRecord() {
        return DataBaseManager.getInstance(app).getTimeRecord(DayUtils.getToday().getTime().toString(), 0L);
    }

    /**
     * Runs every intent sent to FilterService since the last call, in order, in the running
     * service.
     */
    private void runFilterServiceIntents(ServiceController<FilterService> service) throws Exception {
        // This drains every queued service intent. Those for other services are dropped.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (FilterService.class.getName().equals(started.getComponent().getClassName())) {
                service.withIntent(started).startCommand(0, 1);
                shadowOf(Looper.getMainLooper()).idle();
                // Each command may add a window, which must be marked shown before the next one
                // reads it.
                showWindows();
            }
        }
    }

    /**
     * The system shows the windows that a service adds; Robolectric leaves their window visibility
     * GONE, which the popups read as "not added". Marked shown here (without drawing them).
     */
    private void showWindows() throws Exception {
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        for (View window : AppTest.windows(app)) {
            Object info = attachInfo.get(window);
            Field visibility = info.getClass().getDeclaredField("mWindowVisibility");
            visibility.setAccessible(true);
            visibility.setInt(info, View.VISIBLE);
        }
    }

    private ReportPopupView popup() {
        for (View window : AppTest.windows(app)) {
            if (window instanceof ReportPopupView) {
                return (ReportPopupView) window;
            }
        }
        return null;
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are matched here by action. RemindersTest matches them by data.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static LineData chartData(LineChart chart) throws Exception {
        Field data = LineChart.class.getDeclaredField("data");
        data.setAccessible(true);
        return (LineData) data.get(chart);
    }

    /**
     * A vertical swipe that starts on the panel's tab strip.
     */
    private static void swipe(MainFilterActivity main, View bottom, int dy) {
        int[] at = new int[2];
        bottom.getLocationInWindow(at);
        // Only a down and an up are sent, 10 px into the strip. The up is offset by dy, so the
        // panel reads it as a fling.
        touch(main, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        touch(main, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10 + dy);
        // 600 ms lets the panel's open or close animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
    }

    private static void touch(MainFilterActivity main, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static ResolveInfo mailApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Any package name works. It only has to resolve the "mailto:" intent.
        info.activityInfo.packageName = "com.example.mail";
        info.activityInfo.name = "com.example.mail.Compose";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.mail";
        return info;
    }

    private static void forget(Class<?> type, String singleton) throws Exception {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        // With the static field nulled, the next getInstance builds an instance for the current
        // application.
        field.set(null, null);
    }
}
