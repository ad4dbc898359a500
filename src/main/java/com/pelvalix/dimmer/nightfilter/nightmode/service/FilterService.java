/*
 * Dims the screen by placing a full-screen, non-touchable tinted window over other apps, driven by
 * start intents whose "action" extra selects start, stop, refresh or showing and hiding one of
 * several floating popups. Whether the filter is on is kept only in the shared preference "alive",
 * which isFilterAlive reads, so the state survives a restart of the service and is shared with
 * FilterController. Screen on, off and unlock broadcasts update timing preferences, and an unlock
 * may post a delayed check that shows a floating silent ball. onCreate registers two receivers and
 * schedules alarms, and onDestroy hides the popups, unregisters both receivers and clears pending
 * callbacks.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.daemon.keepalive.service.BaseDaemonService;
import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.presentation.PresentationClient;
import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.listener.NotificationListener;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;
import com.pelvalix.dimmer.nightfilter.nightmode.core.PollingTask;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.DialogActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.FilterReportActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.receiver.SetTimeReceiver;
import com.pelvalix.dimmer.nightfilter.nightmode.receiver.UpdateReceiver;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.AlarmScheduler;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.AppsFlyerDataCollect;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PopupManager;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.ScreenUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DensityUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.RelaxPopUpView;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.ReportPopupView;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.SilentBallView;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.TimerPopUpView;

/**
 * As a NotificationListener it receives the notification to show, or null to leave the foreground
 * state, through onNotification.
 */
public class FilterService extends BaseDaemonService implements NotificationListener {
    private SharePreUtils prefs;
    private WindowManager windowManager;
    private LinearLayout overlayView;
    private BroadcastReceiver screenReceiver;
    private WindowManager.LayoutParams overlayParams;
    private TimerPopUpView timerPopup;
    private SilentBallView silentBall;
    private RelaxPopUpView relaxPopUpView;
    private ReportPopupView reportPopupView;
    private UpdateReceiver updateReceiver;
    /**
     * Orientation recorded in onCreate and on each orientation change; onConfigurationChanged
     * compares against it to decide whether the overlay must be rebuilt.
     */
    private int lastOrientation;
    /**
     * Display width in pixels, recorded with screenHeight so that a size change without an
     * orientation change is also detected in onConfigurationChanged.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Cleared on every screen on or off and set by the first ACTION_USER_PRESENT after that, so
     * onUserPresent runs at most once per screen session even if the unlock broadcast repeats.
     */
    private boolean userPresent;
    /**
     * Created with the service, so it runs on the thread that built the service; it carries only
     * the delayed silentCheckTask, and onScreenOff and onDestroy clear all of its callbacks.
     */
    private Handler handler = new Handler();
    private Runnable silentCheckTask = new Runnable() {
        @Override
        public void run() {
            // Posted five minutes after an unlock; it re-checks every condition at run time
            // because the state may have changed during the wait.
            boolean canShowSilentPopup = PopupManager.getInstance().canShow(PopupManager.SILENT);
            // All four must hold: PopupManager allows the silent popup, notifications are not all
            // hidden, the filter is currently off, and PollingTask reports night hours.
            if (canShowSilentPopup && !FilterController.isAllNotificationHidden() && !isFilterAlive() && PollingTask.isNightHours()) {
                // The show time is stored before the popup is switched on.
                FilterService.this.prefs.putLong("last_show_silent_popup_time", System.currentTimeMillis());
                FilterController.switchSilentPopup(bbase.app(), true, "from_silent_check");
            }
        }
    };

    @Override
    public void onNotification(Notification notification) {
        // Null means there is nothing to show, so the service leaves the foreground instead of
        // posting a notification.
        if (notification == null) {
            updateForegroundState();
        } else {
            // Id 4321 is the same id NotificationHelperService uses with startForeground.
            startForeground(4321, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        prefs = SharePreUtils.getInstance(this);
        // A stored 0 means no value yet, so the install time is written once and kept on every
        // later creation.
        if (prefs.getLong("FIRST_INSTALL_TIME", 0L) == 0L) {
            prefs.putLong("FIRST_INSTALL_TIME", System.currentTimeMillis());
        }
        // Every creation of the service resets the popup and usage timers to now.
        initTimestamps();
        bbase.usage().record("service_state", true);
        registerUpdateReceiver();
        scheduleReportPopup();
        registerScreenReceiver();
        // A failure here is printed and startup continues with the remaining steps.
        try {
            FilterController.sendNotificationUpdate(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        scheduleAliveAlarm(this);
        AppsFlyerDataCollect.reportSessionIfDue(getApplicationContext());
        // Any exception from the presentation client is swallowed so it cannot stop the service
        // from starting.
        try {
            PresentationClient.getInstance(this).start();
        } catch (Exception e) {
        }
        // Baselines for onConfigurationChanged; without them the first configuration change would
        // compare against 0.
        lastOrientation = getResources().getConfiguration().orientation;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Static so it can be called without a service instance. It stamps each popup and filter timer
     * with the current time and sets the relax dialog count to 0; ad_present_silent_time is
     * written only while it is 0, so it keeps its first value.
     */
    public static void initTimestamps() {
        SharePreUtils.getInstance().putLong("open_screen_time", System.currentTimeMillis());
        SharePreUtils.getInstance().putInt("relax_dialog_show_times", 0);
        SharePreUtils.getInstance().putLong("last_show_detection_app_time", System.currentTimeMillis());
        SharePreUtils.getInstance().putLong("last_filter_close_time", System.currentTimeMillis());
        SharePreUtils.getInstance().putLong("last_show_user_present_dialog_time", System.currentTimeMillis());
        SharePreUtils.getInstance().putLong("last_open_filter_time", System.currentTimeMillis());
        SharePreUtils.getInstance().putLong("last_show_silent_popup_time", System.currentTimeMillis());
        if (SharePreUtils.getInstance().getLong("ad_present_silent_time", 0L) == 0L) {
            SharePreUtils.getInstance().putLong("ad_present_silent_time", System.currentTimeMillis());
        }
    }

    private void updateForegroundState() {
        // Below Android N the service starts NotificationHelperService, which briefly takes the
        // foreground with the same id 4321 and then stops itself; from N on, stopForeground(true)
        // drops the foreground state and removes the notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            startService(new Intent(this, NotificationHelperService.class));
        } else {
            stopForeground(true);
        }
    }

    private void registerUpdateReceiver() {
        // The receiver is registered on the application context, so unregisterReceivers must
        // unregister it there too.
        updateReceiver = new UpdateReceiver(this,this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("sd_notification_update");
        filter.addAction("sd_notification_alpha_add");
        filter.addAction("sd_notification_alpha_sub");
        filter.addAction("sd_notification_enable");
        getApplicationContext().registerReceiver(updateReceiver, filter);
    }

    private void scheduleReportPopup() {
        // Asks FilterController to fire action_show_report_popup at 08:00.
        FilterController.schedulePopupAction(this, "08:00", "action_show_report_popup");
    }

    @Override
    public void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // With a non-null intent, the action extra selects the work; a null intent is handled as a
        // restart that restores the stored filter state.
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if (action == null) {
                // A blank string rather than null, because a switch on a null String throws
                // NullPointerException; a blank value matches no case.
                action = " ";
            }
            int brightnessProgress = intent.getIntExtra("brightness", 35);
            // The brightness progress becomes an alpha from 0 to 204 (80 percent of 255). With the
            // default 35: 35 × 0.01 × 255 × 0.8 = 71.4, so the overlay alpha is 71.4 / 255 = 0.28.
            float alpha = brightnessProgress * 0.01F * 255.0F * 0.8F;
            int colorIndex = PreferenceSettings.getColorPickIndex();
            long animTime = intent.getLongExtra("anim_time", 500L);
            boolean firstLaunch = false;
            switch (action) {
                case "start":
                    // Counters and timestamps change only when the filter goes from off to on; a
                    // repeated start with new settings only updates the overlay. firstLaunch makes
                    // the new alpha apply at once instead of animating.
                    if (!isFilterAlive()) {
                        hideSilentBall();
                        int openFilterTimes = prefs.getInt("open_filter_times", 0);
                        prefs.putInt("open_filter_times", openFilterTimes + 1);
                        prefs.putLong("last_open_filter_time", System.currentTimeMillis());
                        SharePreUtils.getInstance().putLong("last_use_filter_time", System.currentTimeMillis());
                        FilterController.exitCyMode();
                        firstLaunch = true;
                    }
                    // alive is stored before the overlay is touched; removeOverlayView checks this
                    // flag, so it is already true for the rest of this case.
                    prefs.putBoolean("alive", true);
                    // The overlay is drawn when overlay permission is granted or when
                    // bbase.permission offers no intent for requesting it; otherwise only the
                    // preferences and notification are updated.
                    if (DensityUtils.canDrawOverlays(getApplicationContext())
                            || bbase.permission().getDrawOverlayIntent(getApplicationContext()) == null) {
                        if (overlayView == null) {
                            createOverlayView();
                        }
                        try {
                            // If the window type FilterController now resolves differs from the
                            // one the view was added with, the view is added again with freshly
                            // built parameters.
                            int windowType = FilterController.resolveWindowType(this);
                            if (overlayParams.type != windowType) {
                                removeOverlayView();
                                createOverlayView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // An exception here is printed, and the keyboard count and color are
                            // still applied below.
                            windowManager.updateViewLayout(overlayView, overlayParams);
                            if (firstLaunch) {
                                // On the first start the view jumps to the new alpha; later starts
                                // fade to it over animTime, which defaults to 500 ms.
                                overlayView.setAlpha(alpha / 255.0F);
                            } else {
                                overlayView.animate().alpha(alpha / 255.0F).setDuration(animTime).start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        countKeyboardDisplay();
                        applyOverlayColor(alpha, colorIndex);
                    }
                    // A stored 0 means the filter was never opened, so the first open time is
                    // written only once.
                    if (prefs.getLong("first_open_filter_time", 0L) == 0L) {
                        prefs.putLong("first_open_filter_time", System.currentTimeMillis());
                    }
                    AppsFlyerDataCollect.reportLoyalUser(this);
                    FilterController.sendNotificationUpdate(this);
                    break;
                case "stop":
                    stopFilter();
                    break;
                case "refresh":
                    FilterController.refreshAutoFilterSchedule(this);
                    break;
                case "switch_silent_popup_state":
                    // silent_popup_from must be present whenever this action is sent, since it is
                    // compared without a null check. "from_timer" selects the timer popup, and any
                    // other value selects the silent ball.
                    boolean switchState = intent.getBooleanExtra("silent_balloon_state", false);
                    String from = intent.getStringExtra("silent_popup_from");
                    if (switchState) {
                        if (from.equals("from_timer")) {
                            showTimerPopup();
                        } else {
                            showSilentBall();
                        }
                    } else if (from.equals("from_timer")) {
                        hideTimerPopup();
                    } else {
                        hideSilentBall();
                    }
                    break;
                case "switch_relax_popup_state":
                    boolean relaxState = intent.getBooleanExtra("relax_popup_state", false);
                    // Showing is skipped while all notifications are hidden; hiding always runs.
                    if (relaxState) {
                        if (!FilterController.isAllNotificationHidden()) {
                            showRelaxPopup();
                        }
                    } else {
                        hideRelaxPopup();
                    }
                    break;
                case "action_switch_report_popup_state":
                    boolean shouldShow = intent.getBooleanExtra("report_popup_state", false);
                    if (shouldShow) {
                        if (!FilterController.isAllNotificationHidden()) {
                            showReportPopup();
                        }
                    } else {
                        hideReportPopup();
                    }
                    break;
            }
        } else {
            // Restart path: a stored alive flag starts the filter again with the saved settings,
            // otherwise FilterController stops it.
            if (isFilterAlive()) {
                FilterController.startFilterWithSettings(getApplicationContext());
            } else {
                FilterController.stopFilter(this);
            }
            // always_show_notification defaults to true, so the service leaves the foreground only
            // after that preference is turned off.
            if (!prefs.getBoolean("always_show_notification", true)) {
                updateForegroundState();
            }
        }
    }

    private void createOverlayView() {
        // The parameters are rebuilt on every call, so each call picks up the current window type
        // and screen size.
        overlayParams = new WindowManager.LayoutParams();
        overlayParams.type = FilterController.resolveWindowType(this);
        // Not touchable and not focusable, so taps and key input reach the apps underneath; the
        // layout flags let the window extend past the screen edges and over the system bars.
        overlayParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        overlayParams.format = PixelFormat.TRANSPARENT;
        overlayParams.windowAnimations = R.style.filter_mask;
        // The window is larger than the screen by extraSize in each dimension and centered. For
        // example, with a 1080×2340 screen and an extra of 200, it is 1280×2540 and overhangs each
        // edge by 100 px.
        int extraSize = ScreenUtils.getOverlayExtraSize(this);
        overlayParams.width = ScreenUtils.getScreenWidth(this) + extraSize;
        overlayParams.height = ScreenUtils.getScreenHeight(this) + extraSize;
        overlayParams.gravity = Gravity.CENTER;
        // An existing view is reused; a new one starts at alpha 0 with a translucent black
        // background, so it stays invisible until a start sets its alpha.
        if (overlayView == null) {
            overlayView = new LinearLayout(this);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            overlayView.setLayoutParams(p);
            overlayView.setBackgroundColor(Color.argb(100, 0, 0, 0));
            overlayView.setAlpha(0);
        }
        try {
            // A view that is still attached reports a visibility other than GONE; it is removed
            // first because adding a view that is already attached throws.
            if (overlayView.getWindowVisibility() != View.GONE) {
                windowManager.removeViewImmediate(overlayView);
            }
            windowManager.addView(overlayView, overlayParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * alive must be cleared before removeOverlayView, because that method removes the view only
     * when the filter is not alive.
     */
    private void stopFilter() {
        prefs.putBoolean("alive", false);
        removeOverlayView();
        FilterController.sendNotificationUpdate(this);
        AppsFlyerDataCollect.reportLoyalUser(this);
        prefs.putLong("last_filter_close_time", System.currentTimeMillis());
        prefs.putLong("last_use_filter_time", System.currentTimeMillis());
    }

    /**
     * Removal happens only when alive is false. Setting the field to null makes the next start
     * build a new view.
     */
    private void removeOverlayView() {
        if (overlayView != null && !isFilterAlive()) {
            try {
                windowManager.removeViewImmediate(overlayView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            overlayView = null;
        }
    }

    /**
     * An existing timer popup is hidden and shown again, and a new one is created only the first
     * time. hideTimerPopup keeps the instance, so it is reused later.
     */
    private void showTimerPopup() {
        if (timerPopup != null) {
            timerPopup.hide();
        } else {
            timerPopup = new TimerPopUpView(this);
        }
        bbase.usage().record("timer_balloon_show", DefaultFlag.getValue());
        timerPopup.show();
    }

    /**
     * The ball is reused if present. The click listener is set again on every show; a click hides
     * the ball and opens DialogActivity.
     */
    private void showSilentBall() {
        bbase.loge("--------create silentball");
        if (silentBall != null) {
            silentBall.hide();
        } else {
            silentBall = new SilentBallView(this);
        }
        bbase.usage().record("silent_balloon_show", DefaultFlag.getValue());
        silentBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("silent_balloon_click", DefaultFlag.getValue());
                hideSilentBall();
                DialogActivity.launch(FilterService.this);
            }
        });
        silentBall.show();
    }

    /**
     * The SILENT entry in PopupManager is cleared even when no ball exists, and the field is
     * nulled so the next show creates a new view.
     */
    private void hideSilentBall() {
        PopupManager.getInstance().clearCurrentShowing(PopupManager.SILENT);
        bbase.loge("-------->remove silentball");
        if (silentBall != null) {
            silentBall.hide();
            silentBall = null;
        }
    }

    private void hideTimerPopup() {
        if (timerPopup != null) {
            timerPopup.hide();
        }
    }

    /**
     * The relax popup is dismissed and shown again if it exists; the usage event recorded depends
     * on whether the filter is on at that moment.
     */
    private void showRelaxPopup() {
        if (relaxPopUpView != null) {
            relaxPopUpView.dismiss();
        } else {
            relaxPopUpView = new RelaxPopUpView(this);
        }
        if (isFilterAlive()) {
            bbase.usage().record("relax_balloon_show_filter_on", DefaultFlag.getValue());
        } else {
            bbase.usage().record("relax_balloon_show_filter_off", DefaultFlag.getValue());
        }
        relaxPopUpView.show();
    }

    private void hideRelaxPopup() {
        if (relaxPopUpView != null) {
            relaxPopUpView.dismiss();
        }
    }

    /**
     * Like the silent ball, the listener is set again on each show; both the content and the close
     * button hide the popup before their other work.
     */
    private void showReportPopup() {
        if (reportPopupView != null) {
            reportPopupView.dismiss();
        } else {
            reportPopupView = new ReportPopupView(this);
        }
        reportPopupView.setPopupListener(new ReportPopupView.PopupListener() {
            @Override
            public void onContentClick() {
                hideReportPopup();
                bbase.usage().record("report_popup_click", DefaultFlag.getValue());
                FilterReportActivity.launch(FilterService.this, "from_popup");
                // The click counts as successive when the previous click plus one day falls today,
                // meaning the previous click was yesterday. With no stored click, 0 plus one day
                // is a day after the epoch and never today. The new time is stored only after this
                // check.
                boolean successive = DateUtils.isToday(SharePreUtils.getInstance().getLong("last_click_report_popup_time", 0L) + DateUtils.DAY_IN_MILLIS);
                if (successive) {
                    bbase.usage().record("report_popup_click_successive", DefaultFlag.getValue());
                }
                SharePreUtils.getInstance().putLong("last_click_report_popup_time", System.currentTimeMillis());
            }

            @Override
            public void onCloseClick() {
                hideReportPopup();
                bbase.usage().record("report_popup_close", DefaultFlag.getValue());
            }
        });
        reportPopupView.show();
        bbase.usage().record("report_popup_show", DefaultFlag.getValue());
    }

    private void hideReportPopup() {
        PopupManager.getInstance().clearCurrentShowing(PopupManager.REPORT);
        if (reportPopupView != null) {
            reportPopupView.dismiss();
            reportPopupView = null;
        }
    }

    /**
     * Runs once per start that reaches the overlay branch, adding 1 to
     * TOTAL_KEYBOARD_DISPLAY_COUNT after reporting activation.
     */
    private void countKeyboardDisplay() {
        AppsFlyerDataCollect.reportEffectiveActivation(this);
        long totalCount = prefs.getLong("TOTAL_KEYBOARD_DISPLAY_COUNT", 0L);
        prefs.putLong("TOTAL_KEYBOARD_DISPLAY_COUNT", totalCount + 1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * From Lollipop on, the color resource is applied as is, and the brightness comes only from
     * the view alpha set earlier. On older versions the chosen color's RGB is combined with the
     * computed alpha, for example (int) 71.4 = 71. An index outside 1 to 5 leaves the background
     * unchanged.
     */
    private void applyOverlayColor(float alpha, int colorIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (overlayView == null) return;
            switch (colorIndex) {
                case 1:
                    overlayView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_picker1));
                    break;
                case 2:
                    overlayView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_picker2));
                    break;
                case 3:
                    overlayView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_picker3));
                    break;
                case 4:
                    overlayView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_picker4));
                    break;
                case 5:
                    overlayView.setBackgroundColor(PreferenceSettings.getCustomColor(this));
                    break;
            }
        } else {
            switch (colorIndex) {
                case 1:
                    setOverlayColor((int) alpha, ContextCompat.getColor(this, R.color.color_picker1));
                    break;
                case 2:
                    setOverlayColor((int) alpha, ContextCompat.getColor(this, R.color.color_picker2));
                    break;
                case 3:
                    setOverlayColor((int) alpha, ContextCompat.getColor(this, R.color.color_picker3));
                    break;
                case 4:
                    setOverlayColor((int) alpha, ContextCompat.getColor(this, R.color.color_picker4));
                    break;
                case 5:
                    setOverlayColor((int) alpha, PreferenceSettings.getCustomColor(this));
                    break;
            }
        }
    }

    /**
     * Keeps only the red, green and blue of color and replaces its alpha; nothing happens when
     * there is no overlay.
     */
    private void setOverlayColor(int alpha, int color) {
        if (overlayView != null) {
            overlayView.setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off both clear userPresent, so only the first unlock after either one
        // reaches onUserPresent.
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                bbase.loge("onReceive->" + action);
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    userPresent = false;
                    onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    userPresent = false;
                    onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    if (!userPresent) {
                        userPresent = true;
                        onUserPresent();
                    }
                }
            }
        };
        // Registered on the application context, which is also where unregisterReceivers removes
        // it.
        getApplicationContext().registerReceiver(screenReceiver, filter);
    }

    private void onScreenOn() {
        // The screen-on time restarts and the relax dialog count goes back to 0 on every wake.
        prefs.putLong("open_screen_time", System.currentTimeMillis());
        prefs.putInt("relax_dialog_show_times", 0);
        prefs.putLong("screen_on", System.currentTimeMillis());
    }

    private void onScreenOff() {
        // 0 in open_screen_time marks the screen as off. Clearing all handler callbacks cancels a
        // pending silentCheckTask, so the silent check runs only if the screen stays on for the
        // full delay after an unlock.
        prefs.putLong("open_screen_time", 0L);
        prefs.putInt("relax_dialog_show_times", 0);
        prefs.putLong("screen_off", System.currentTimeMillis());
        FilterController.switchRelaxPopup(bbase.app(), false);
        handler.removeCallbacksAndMessages(null);
    }

    private void onUserPresent() {
        // Nothing happens while all notifications are hidden. Otherwise the silent popup takes
        // precedence, then the optimization dialog, and if neither is allowed nothing is shown.
        if (!FilterController.isAllNotificationHidden()) {
            if(PopupManager.getInstance().canShowSilentPopup()) {
                FilterController.scheduleSilentPopupHide(this);
                // With overlay permission the ball is checked 300000 ms (5 minutes) later. Without
                // it, a notification is shown at once and the show time is recorded immediately.
                if (DensityUtils.canDrawOverlays(bbase.app())) {
                    bbase.log("silent popup will show after 5 minute.");
                    bbase.usage().record("silent_balloon_should_show", DefaultFlag.getValue());
                    handler.postDelayed(silentCheckTask, 300000L);
                } else {
                    bbase.log("silent notification show");
                    prefs.putLong("last_show_silent_popup_time", System.currentTimeMillis());
                    bbase.usage().record("silent_notification_should_show", DefaultFlag.getValue());
                    PollingTask.showNotification();
                }
            }else if(PopupManager.getInstance().canShowUserPresentDialog()){
                bbase.log("optimization show");
                PopupManager.getInstance().showPopup(PopupManager.OPTIMIZATION);
            }else{
                bbase.log("show nothing");
            }
        }
    }

    private boolean isFilterAlive() {
        // Defaults to false, so a fresh install starts with the filter off.
        return prefs.getBoolean("alive", false);
    }

    /**
     * Any earlier alarm for SetTimeReceiver with data "okay" is cancelled before the 11:57 alarm
     * is scheduled, so repeated service creations do not stack alarms; the data uri matches the
     * key passed to cancelAlarm.
     */
    public static void scheduleAliveAlarm(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SetTimeReceiver.class);
        intent.setAction("action_is_alive_noon");
        intent.setData(Uri.parse("okay"));
        AlarmScheduler.cancelAlarm(context, SetTimeReceiver.class, "okay");
        AlarmScheduler.scheduleAlarm(context, "11:57", intent);
    }

    @Override
    public void onDestroy() {
        // The overlay is removed only when the filter is not marked alive. Popups, receivers and
        // pending callbacks are cleared, then the stopped state is recorded and sent.
        super.onDestroy();
        removeOverlayView();
        hideReportPopup();
        hideRelaxPopup();
        hideSilentBall();
        hideTimerPopup();
        unregisterReceivers();
        handler.removeCallbacksAndMessages(null);
        bbase.usage().record("service_state", false);
        bbase.usage().send();
    }

    /**
     * Each receiver is nulled after unregistering, so a second call does nothing.
     */
    private void unregisterReceivers() {
        if (updateReceiver != null) {
            getApplicationContext().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        if (screenReceiver != null) {
            getApplicationContext().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a running filter reacts. An orientation change takes priority; otherwise a change
        // in pixel width or height also rebuilds the overlay at the new size, and
        // startFilterWithSettings re-applies the stored settings to it.
        if (isFilterAlive()) {
            if (lastOrientation != newConfig.orientation) {
                lastOrientation = newConfig.orientation;
                createOverlayView();
                FilterController.startFilterWithSettings(this);
            } else if (screenWidth != getResources().getDisplayMetrics().widthPixels || screenHeight != getResources().getDisplayMetrics().heightPixels) {
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                screenHeight = getResources().getDisplayMetrics().heightPixels;
                createOverlayView();
                FilterController.startFilterWithSettings(this);
            }
        }
    }

    @Override
    public int onGetStartMode(Intent intent) {
        // START_STICKY has the system restart the service after it is killed; onGetIntent then
        // takes its null-intent restore path.
        return Service.START_STICKY;
    }
}
