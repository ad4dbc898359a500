package com.pelvalix.dimmer.nightfilter.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.bbase;
import com.daltedex.business.daemon.BBasePollingService;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.AutoOptimizationActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.DialogActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.EyeRelaxActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.RelaxNoticeActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.WelcomeActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.receiver.PopupViewReceiver;
import com.pelvalix.dimmer.nightfilter.nightmode.service.FilterService;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.AlarmScheduler;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PopupManager;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.RelaxPopUpView;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.SilentBallView;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.TimerPopUpView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The reminders from their starts: the fatigue reminder from the daemon's polling and the screen
 * broadcasts, the night nudge from the unlock and the alarms, the optimisation screen from the
 * unlock; and the eye-relax screens that they open. The app's classes are instrumented so that
 * their System.currentTimeMillis() follows Robolectric's clock; in native graphics the windows
 * drawn over other apps are visible, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.daltedex.deatting", "com.pelvalix.dimmer.nightfilter.nightmode"})
public class RemindersTest {

    private static final long MINUTE = 60 * 1000L;

    // The zone is saved at construction and put back in tearDown, because tests change the default
    // zone.
    private final TimeZone zone = TimeZone.getDefault();
    private BackendServer server;
    private Application app;
    private ServiceController<FilterService> service;

    @Before
    public void setUp() {
        server = BackendServer.start();
        bbase.account().getDavinci().setDomain(server.domain());
        app = RuntimeEnvironment.getApplication();
        // The app's start sends FilterService its first intent; the service registers the
        // screen receiver.
        service = AppTest.startedFilterService(app, null);
        // Each test is a new process: no reminder on screen yet.
        ReflectionHelpers.setStaticField(PopupManager.class, "sInstance", null);
        // Every media source reports a length of 60 s, so the players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Animation frames come as the clock moves, not all at once.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop();
    }

    @Test
    public void thirtyMinutesOfScreenUseShowTheRelaxPopupWhoseTapPlaysTheEyeRelax() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Screen on starts the count of use. The poll then starts checking it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Robolectric.buildService(BBasePollingService.class).create();
        // After 30 minutes the reminder is due. The next call runs the service intent that adds
        // its window.
        idle(30 * MINUTE);
        AppTest.startedFilterService(app, service);
        RelaxPopUpView popup = (RelaxPopUpView) AppTest.windows(app).get(0);
        // 100 ms lets the popup's window show before it is read.
        idle(100);
        assertTrue(((TextView) popup.findViewById(R.id.content_tv)).getText().toString().contains("30"));

        popup.findViewById(R.id.root).performClick();
        assertTrue(AppTest.windows(app).isEmpty());
        // The tap removes the popup and opens the eye-relax screen.
        EyeRelaxActivity relax = Robolectric.buildActivity(EyeRelaxActivity.class, nextActivity(EyeRelaxActivity.class)).setup().get();
        VideoView guide = relax.findViewById(R.id.guide_video);
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.guide_video, shadowOf(guide).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(guide).getCurrentVideoState());
        // The background music starts on the next loop pass.
        idle(0);
        MediaPlayer music = ReflectionHelpers.getField(relax, "mediaPlayer");
        assertTrue(music.isPlaying());

        relax.findViewById(R.id.eye_relax_start).performClick();
        assertEquals(View.GONE, relax.findViewById(R.id.guide_layout).getVisibility());
        VideoView video = relax.findViewById(R.id.relax_video);
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.relax_video, shadowOf(video).getVideoURIString());
        // A prepared player is handed to the video's prepared listener, as VideoView would. This
        // is what starts the relax timing.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(video).getVideoURIString());
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        Vibrator vibrator = (Vibrator) relax.getSystemService(Context.VIBRATOR_SERVICE);
        List<Integer> pulses = new ArrayList<>();
        // The vibrator is sampled once a second for 30 s.
        for (int second = 1; second <= 30; second++) {
            idle(1000);
            if (shadowOf(vibrator).isVibrating()) {
                pulses.add(second);
            }
        }
        // Pulses come in pairs 3 s apart, repeating every 9 s: 7 and 10, then 16 and 19, then 25
        // and 28.
        assertEquals(List.of(7, 10, 16, 19, 25, 28), pulses);

        // Turning the music off also stores the choice.
        relax.findViewById(R.id.music_state).performClick();
        assertFalse(music.isPlaying());
        assertFalse(PreferenceSettings.isRelaxMusic());
    }

    @Test
    public void withoutOverlayTheReminderIsANotificationWhoseTapRunsTheNeckExercise() throws Exception {
        // No overlay permission, so the reminder is posted as a notification.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Robolectric.buildService(BBasePollingService.class).create();
        idle(30 * MINUTE);
        Notification notification = shadowOf(notifications()).getNotification(2400);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("30"));

        notification.contentIntent.send();
        idle(0);
        ActivityController<RelaxNoticeActivity> controller = Robolectric.buildActivity(RelaxNoticeActivity.class, nextActivity(RelaxNoticeActivity.class)).setup();
        RelaxNoticeActivity notice = controller.get();
        // Stage 2 half way: 400 ms before the exercise, 500 + 4000 for stage 1, 1200 + 2000.
        frames(400 + 4500 + 3200);
        assertEquals(List.of(1f, 0.5f, 0f, 0f), rings(notice));
        // Stages 3 and 4, then the completion.
        frames(2000 + 2 * 5200 + 1000);
        assertEquals(List.of(1f, 1f, 1f, 1f), rings(notice));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.relax_complete_img).getVisibility());
        View again = notice.findViewById(R.id.relax_again);
        assertEquals(View.VISIBLE, again.getVisibility());

        again.performClick();
        assertEquals(List.of(0f, 0f, 0f, 0f), rings(notice));
        assertEquals(View.INVISIBLE, again.getVisibility());
        // 4600 ms fills the first ring of the rerun and no more.
        frames(4600);
        assertEquals(List.of(1f, 0f, 0f, 0f), rings(notice));

        // A pause and resume in the second run bring the tick back; leaving mid-run ends the stages.
        MediaPlayer tick = ReflectionHelpers.getField(notice, "player");
        controller.pause().resume();
        assertTrue(tick.isPlaying());
        controller.pause().stop().destroy();
        // After leaving mid-run, 11 s of frames move no ring.
        frames(11000);
        assertEquals(List.of(1f, 0f, 0f, 0f), rings(notice));
    }

    @Test
    public void theRelaxReminderComesEveryThirtyMinutesAtMostSixTimesADay() {
        // With UTC as the zone, the day changes at minute 1440 of the test clock.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        long screenOn = SystemClock.uptimeMillis();
        List<Long> shown = new ArrayList<>();
        // The test steps the clock 10 minutes at a time across a whole day.
        for (long minutes = 10; minutes <= 24 * 60; minutes += 10) {
            SystemClock.setCurrentTimeMillis(screenOn + minutes * MINUTE);
            // Clearing first means only this update's broadcast counts as a showing.
            shadowOf(app).clearBroadcastIntents();
            PopupManager.getInstance().updatePopup(PopupManager.RELAX);
            if (!shadowOf(app).getBroadcastIntents().isEmpty()) {
                shown.add(minutes);
            }
        }
        // Six on the first day (the clock starts at midnight UTC), the next at the new day.
        assertEquals(List.of(30L, 60L, 90L, 120L, 150L, 180L, 1440L), shown);
    }

    @Test
    public void atNightTheSilentBallAppearsFiveMinutesAfterUnlockAndItsTapOpensTheDialog() {
        ShadowSettings.setCanDrawOverlays(true);
        nightUnlock();
        // One second short of 5 minutes, nothing has been sent to the service yet.
        idle(5 * MINUTE - 1000);
        assertNull(shadowOf(app).peekNextStartedService());
        idle(1000);
        AppTest.startedFilterService(app, service);
        SilentBallView ball = (SilentBallView) AppTest.windows(app).get(0);
        idle(100);
        // Tapping the ball removes it and opens the dialog. Its OK button then opens the app.
        ball.performClick();
        assertTrue(AppTest.windows(app).isEmpty());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, nextActivity(DialogActivity.class)).setup().get();
        dialog.findViewById(R.id.ok).performClick();
        nextActivity(WelcomeActivity.class);
    }

    @Test
    public void theSevenOClockAlarmHidesTheSilentBall() {
        ShadowSettings.setCanDrawOverlays(true);
        nightUnlock();
        idle(5 * MINUTE);
        AppTest.startedFilterService(app, service);
        assertTrue(AppTest.windows(app).get(0) instanceof SilentBallView);
        idle(100);

        ShadowAlarmManager.ScheduledAlarm alarm = alarm("action_hide_silent_popup");
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The hide alarm is at 07:00 in the zone that nightUnlock set.
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        // Android hands an explicit broadcast to its receiver whatever the receiver's filter says;
        // Robolectric matches the manifest filter (actions only) against the alarm's data and
        // drops it, so the alarm's intent is handed on here.
        new PopupViewReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        AppTest.startedFilterService(app, service);
        assertTrue(AppTest.windows(app).isEmpty());
    }

    /**
     * The ball left up from the night before is shown again by the next night's unlock, at the
     * same place two thirds across.
     */
    @Test
    public void theNextNightsUnlockShowsTheBallLeftUpTwoThirdsAcrossAgain() {
        ShadowSettings.setCanDrawOverlays(true);
        // The x is integer two thirds of the width. For example, 1080 px gives 720.
        int x = app.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        nightUnlock();
        idle(5 * MINUTE);
        AppTest.startedFilterService(app, service);
        assertEquals(x, ((WindowManager.LayoutParams) AppTest.windows(app).get(0).getLayoutParams()).x);

        // The clock moves on to the same time the next night, 24 hours less the 5 minutes already
        // passed.
        idle(24 * 60 * MINUTE - 5 * MINUTE);
        // The broadcasts come in a device's order: off, on, then unlock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The ball's frames may hold the broadcasts back a moment.
        frames(100);
        idle(5 * MINUTE);
        AppTest.startedFilterService(app, service);
        View ball = AppTest.windows(app).get(0);
        assertTrue(ball instanceof SilentBallView);
        assertEquals(x, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
    }

    @Test
    public void withoutOverlayTheNightUnlockPostsTheSilentNotificationWhoseTapOpensTheApp() throws Exception {
        nightUnlock();
        shadowOf(notifications()).getNotification(2200).contentIntent.send();
        idle(0);
        nextActivity(WelcomeActivity.class);
    }

    @Test
    public void theScheduledAutoOnShowsTheTimerPopupWhoseButtonOpensTheApp() {
        ShadowSettings.setCanDrawOverlays(true);
        // The start alarm is scheduled first, so there is an "automaticon" alarm to fire.
        AlarmScheduler.scheduleStartAlarm(app);
        shadowOf(alarms()).fireAlarm(alarm("automaticon"));
        idle(0);
        AppTest.startedFilterService(app, service);
        TimerPopUpView timer = (TimerPopUpView) AppTest.windows(app).get(0);
        // The popup only offers the filter. It stays off until the app is opened.
        assertFalse(FilterController.isAlive());
        idle(100);

        timer.findViewById(R.id.turn_on_btn).performClick();
        assertTrue(AppTest.windows(app).isEmpty());
        nextActivity(WelcomeActivity.class);
    }

    @Test
    public void anUnlockWithTheFilterOnOpensTheOptimisationScreenWhichReappliesTheFilter() {
        ShadowSettings.setCanDrawOverlays(true);
        // With brightness at 50 the overlay's alpha is 50 * 0.8 / 100 = 0.4. This is checked after
        // the screen reapplies it.
        PreferenceSettings.setBrightness(50);
        FilterController.startFilterWithSettings(app);
        AppTest.startedFilterService(app, service);
        View overlay = AppTest.windows(app).get(0);
        // The screen carries an ad: not in the first day from the service's first start.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + TimeUnit.DAYS.toMillis(1));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(0);

        ActivityController<AutoOptimizationActivity> controller = Robolectric.buildActivity(
                AutoOptimizationActivity.class, nextActivity(AutoOptimizationActivity.class)).setup().visible();
        AutoOptimizationActivity screen = controller.get();
        frames(100);
        TextView score = screen.findViewById(R.id.score_tv);
        int from = Integer.parseInt(score.getText().toString());
        // This runs the intent that fades the overlay out for the optimisation.
        AppTest.startedFilterService(app, service);
        frames(1000);
        assertEquals(0f, overlay.getAlpha(), 0.001f);

        // The score counts down over the next 5 s.
        frames(5000);
        int to = Integer.parseInt(score.getText().toString());
        assertTrue(to < from);
        // The tip gives the drop. For example, from 80 to 65 gives " 15%".
        assertEquals(screen.getString(R.string.user_present_activity_Reduced) + " " + (from - to) + "%",
                ((TextView) screen.findViewById(R.id.optimize_tip)).getText().toString());
        // This runs the intent that restores the overlay at the set brightness.
        AppTest.startedFilterService(app, service);
        frames(3000);
        assertEquals(50 * 0.8f / 100, overlay.getAlpha(), 0.001f);
        // A tap after the result closes the screen.
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * An unlock at night on any machine: the default zone is one where it is now 23:xx. The clock
     * first passes the 12 hours that the service's start counts as the last nudge.
     */
    private void nightUnlock() {
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset puts local time in the 23rd hour and stays within -12..+11. For example, at
        // 10:xx UTC, (23 - 10 + 36) % 24 - 12 = -11, giving 23:xx.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((23 - hour + 36) % 24 - 12)));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 12 * 60 * MINUTE);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the clock on frame by frame, for the animations (the choreographer is paused).
     */
    private static void frames(long millis) {
        // 16 ms per frame. The total rounds up to whole frames, so 100 ms runs 7 frames, or 112
        // ms.
        for (long time = 0; time < millis; time += 16) {
            idle(16);
        }
    }

    /**
     * The next activity that was started, which must be of the given class.
     */
    private Intent nextActivity(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private List<Float> rings(RelaxNoticeActivity notice) {
        List<Float> progress = new ArrayList<>();
        for (int id : new int[]{R.id.circle_segment_progress_1, R.id.circle_segment_progress_2,
                R.id.circle_segment_progress_3, R.id.circle_segment_progress_4}) {
            // Progress is rounded to one decimal so animated values compare. For example, 0.47
            // becomes 0.5.
            progress.add(Math.round((float) ReflectionHelpers.getField(notice.findViewById(id), "progress") * 10) / 10f);
        }
        return progress;
    }

    /**
     * The alarm whose intent has the given data.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String data) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // Alarms are matched here by their data string, not their action.
            if (data.equals(shadowOf(alarm.operation).getSavedIntent().getDataString())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm " + data);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
