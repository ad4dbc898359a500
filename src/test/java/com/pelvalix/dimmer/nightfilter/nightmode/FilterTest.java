package com.pelvalix.dimmer.nightfilter.nightmode;

import static com.pelvalix.dimmer.nightfilter.nightmode.AppTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.MainFilterActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.QuickSwitchActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.service.FilterService;
import com.pelvalix.dimmer.nightfilter.nightmode.service.FloatingService;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.SwitchFixWrapper;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.TimerPopUpView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * What the filter does, from where the user starts it: strength, colour, schedule, the ongoing
 * notification with the quick switch, the floating bubble; then the schedule window rule.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAlphaBarAndTheNotificationButtonsSetTheStrength() throws Exception {
        MainFilterActivity main = StartApp.launch(server);
        ((SwitchFixWrapper) main.findViewById(R.id.filter_switch)).getSwitchView().performClick();
        ServiceController<FilterService> service = runFilterService(null);
        View overlay = windows(app).get(0);

        tap(main.findViewById(R.id.alpha_sb), 0.6f);
        runFilterService(service);
        assertEquals(60, PreferenceSettings.getBrightness());
        assertEquals(60, ((SeekBar) main.findViewById(R.id.alpha_sb)).getProgress());
        assertEquals(0.48f, overlay.getAlpha(), 0.001f);

        clickInNotification(service, R.id.alpha_add_iv);
        assertEquals(65, PreferenceSettings.getBrightness());
        assertEquals(0.52f, overlay.getAlpha(), 0.001f);
        clickInNotification(service, R.id.alpha_sub_iv);
        assertEquals(60, PreferenceSettings.getBrightness());
        assertEquals(0.48f, overlay.getAlpha(), 0.001f);
        assertEquals("60%", text(service, R.id.percent));
    }

    /**
     * In a short window (split screen) the colour grid scrolls: the chosen cell is not the grid's
     * child of the same index.
     */
    @Test
    @Config(qualifiers = "w480dp-h160dp")
    public void thePresetsAndTheColourGridTintTheOverlayAndTheTickMarksTheChosenCell() throws Exception {
        MainFilterActivity main = StartApp.launch(server);
        main.findViewById(R.id.change_color2).performClick();
        ServiceController<FilterService> service = runFilterService(null);
        View overlay = windows(app).get(0);
        assertEquals(ContextCompat.getColor(app, R.color.color_picker2), ((ColorDrawable) overlay.getBackground()).getColor());

        main.findViewById(R.id.change_color5).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gride_view);
        idle();
        grid.setSelection(11);
        idle();
        View cell = grid.getChildAt(11 - grid.getFirstVisiblePosition());
        cell.performClick();
        runFilterService(service);
        String[] colors = app.getResources().getStringArray(R.array.custom_choose_colors);
        assertEquals(Color.parseColor(colors[11]), ((ColorDrawable) overlay.getBackground()).getColor());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tick_view).getVisibility());
    }

    /**
     * Native graphics: only then does the host mark the windows that the app adds visible, which
     * the timer popup's hide checks.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theClockSwitchAndTimePickersSetTheAlarmsThatSwitchTheFilter() throws Exception {
        MainFilterActivity main = StartApp.launch(server);
        ((SwitchFixWrapper) main.findViewById(R.id.clockswitch)).getSwitchView().performClick();
        main.findViewById(R.id.start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:30", ((TextView) main.findViewById(R.id.start_time)).getText().toString());

        ShadowAlarmManager.ScheduledAlarm on = alarm("automaticon");
        ShadowAlarmManager.ScheduledAlarm off = alarm("automaticoff");
        assertEquals("21:30", hourMinute(on.getTriggerAtMs()));
        assertEquals("07:00", hourMinute(off.getTriggerAtMs()));

        // The start alarm with overlay permission: the timer reminder (as the receiver's code says).
        on.operation.send();
        idle();
        ServiceController<FilterService> service = runFilterService(null);
        assertTrue(windows(app).get(0) instanceof TimerPopUpView);
        assertFalse(FilterController.isAlive());

        ((SwitchFixWrapper) main.findViewById(R.id.filter_switch)).getSwitchView().performClick();
        runFilterService(service);
        assertTrue(FilterController.isAlive());
        off.operation.send();
        idle();
        runFilterService(service);
        assertFalse(FilterController.isAlive());
        assertTrue(windows(app).isEmpty());
    }

    @Test
    public void theNotificationShowsTheStateItsButtonsAndTheMenuSwitchRuleItAndItsTapFlipsTheFilter() throws Exception {
        MainFilterActivity main = StartApp.launch(server);
        ServiceController<FilterService> service = runFilterService(null);
        Notification off = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.layout.remote_view_layout_filter_off, off.contentView.getLayoutId());

        clickInNotification(service, R.id.toggle_filter);
        assertTrue(FilterController.isAlive());
        assertEquals(1, windows(app).size());
        assertEquals(R.layout.remote_view_layout_filter_on,
                shadowOf(service.get()).getLastForegroundNotification().contentView.getLayoutId());

        main.findViewById(R.id.preference_notification).performClick();
        idle();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        main.findViewById(R.id.preference_notification).performClick();
        idle();
        assertFalse(shadowOf(service.get()).isForegroundStopped());

        // After a "Bad notification" crash the plain notification takes the custom one's place.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new RuntimeException("Bad notification posted from package " + app.getPackageName()));
        assertNull(shadowOf(service.get()).getLastForegroundNotification().contentView);

        shadowOf(service.get()).getLastForegroundNotification().contentIntent.send();
        idle();
        Intent quick = shadowOf(app).getNextStartedActivity();
        QuickSwitchActivity quickSwitch = Robolectric.buildActivity(QuickSwitchActivity.class, quick).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        runFilterService(service);
        assertFalse(FilterController.isAlive());
        assertTrue(windows(app).isEmpty());
        // A tap on the screen after the result closes it.
        long now = SystemClock.uptimeMillis();
        quickSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        quickSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(quickSwitch.isFinishing());
    }

    @Test
    public void theMenuSwitchShowsAndHidesTheFloatingBubble() throws Exception {
        MainFilterActivity main = StartApp.launch(server);
        ServiceController<FloatingService> bubble = Robolectric.buildService(FloatingService.class).create();
        main.findViewById(R.id.preference_dimmer_popup).performClick();
        Intent show = lastStarted(FloatingService.class);
        assertNotNull(app.getPackageManager().resolveService(show, 0));
        bubble.withIntent(show).startCommand(0, 1);
        assertEquals(1, windows(app).size());

        main.findViewById(R.id.preference_dimmer_popup).performClick();
        bubble.withIntent(lastStarted(FloatingService.class)).startCommand(0, 2);
        assertTrue(windows(app).isEmpty());
    }

    /**
     * The schedule 22:00 to 07:00 holds across midnight: after a boot (BootReceiver, FilterService
     * "refresh") the filter is on at 23:30 and 03:00, and stays off at noon; the boot sets the
     * alarms again, which a reboot dropped.
     */
    @Test
    public void theScheduleWindowAcrossMidnight() {
        PreferenceSettings.setAutoSwitch(true);
        TimeZone zone = TimeZone.getDefault();
        try {
            assertTrue(filterOnAfterBootAt(23, 30));
            assertEquals("07:00", hourMinute(alarm("automaticoff").getTriggerAtMs()));
            assertEquals("22:00", hourMinute(alarm("automaticon").getTriggerAtMs()));
            assertTrue(filterOnAfterBootAt(3, 0));
            assertFalse(filterOnAfterBootAt(12, 0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Boots with the local clock at hour:minute (a time zone of that offset) and runs the service.
     */
    private boolean filterOnAfterBootAt(int hour, int minute) {
        SharePreUtils.getInstance().putBoolean("alive", false);
        long utcOfDay = System.currentTimeMillis() % (24 * 3600_000L);
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60_000L - utcOfDay), "local"));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        runFilterService(null);
        return FilterController.isAlive();
    }

    /**
     * Runs, in the order sent, every intent that was sent to FilterService (in the running
     * service, if any), as Android delivers them.
     */
    private ServiceController<FilterService> runFilterService(ServiceController<FilterService> running) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && FilterService.class.getName().equals(started.getComponent().getClassName())) {
                running = running != null ? running : Robolectric.buildService(FilterService.class, started).create();
                running.withIntent(started).startCommand(0, 1);
                idle();
            }
        }
        return running;
    }

    /**
     * Runs what is due on the main thread and the next frames (layout of added windows).
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * A finger's tap on the seek bar at the given fraction of its track.
     */
    private static void tap(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle();
    }

    /**
     * Taps a button of the ongoing notification and runs what it sent to the service, letting the
     * overlay's animation end.
     */
    private void clickInNotification(ServiceController<FilterService> service, int id) {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        notification.contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        idle();
        runFilterService(service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(ServiceController<FilterService> service, int id) {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String data) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (data.equals(String.valueOf(shadowOf(alarm.operation).getSavedIntent().getData()))) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm " + data);
    }

    private static String hourMinute(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    private Intent lastStarted(Class<?> service) {
        Intent last = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())) {
                last = started;
            }
        }
        return last;
    }
}
