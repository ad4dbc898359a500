/*
 * Main screen: three fragment tabs, a brightness panel bound to the system screen brightness, and
 * a bottom settings panel opened and closed by vertical swipes. onCreate builds the views, tabs
 * and brightness controls in that order. setupBrightness registers three content observers that
 * each re-read the system brightness and refresh the percent label and seek bar; onDestroy
 * unregisters them. Dragging the seek bar writes brightness back to system settings, and the
 * background image alpha follows brightness. dispatchTouchEvent watches every gesture to expand or
 * collapse the panel, and onAction collapses it too. Lifecycle callbacks log usage, may restart
 * the filter and toggle an overlay-permission warning.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.base.BBaseMainBaseActivity;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.kyleduo.switchbutton.SwitchButton;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;
import com.pelvalix.dimmer.nightfilter.nightmode.listener.ActionListener;
import com.pelvalix.dimmer.nightfilter.nightmode.fragment.MenuFragment;
import com.pelvalix.dimmer.nightfilter.nightmode.fragment.NightFilterFragment;
import com.pelvalix.dimmer.nightfilter.nightmode.fragment.ReportFragment;
import com.pelvalix.dimmer.nightfilter.nightmode.service.FilterService;
import com.pelvalix.dimmer.nightfilter.nightmode.shortcut.ShortcutHelper;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DensityUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.RemoteConfig;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.ScreenUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.DimmerSettingLayout;

import java.util.ArrayList;

public class MainFilterActivity extends BBaseMainBaseActivity implements ActionListener {

    private SharePreUtils prefs;
    private ImageView bgImage;
    private FrameLayout luckwindEntrance;
    private View redPoint;
    private TextView dimmerPercent;
    private TextView percentChar;
    private SeekBar dimmerSeekBar;
    private SwitchButton autoSwitch;

    private ArrayList<String> tabTitles;
    private ViewPager viewPager;
    private SmartTabLayout smartTabLayout;
    private DimmerSettingLayout settingLayout;
    private View bottomLayout;
    private View warnLayout;
    private View windmill;
    private RotateAnimation windmillAnimation;

    /**
     * Handler is created with the activity, on the main thread, so onChange may touch views.
     * Brightness 0 to 255 becomes a percent by truncation: 128 gives 128/255 = 0.502, so 50.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (dimmerSeekBar != null && dimmerPercent != null) {
                int actualBrightness = DensityUtils.getBrightness(bbase.app());
                if (DensityUtils.hasBrightnessAdjSetting(bbase.app())) {
                    dimmerPercent.setText(String.valueOf((int) ((actualBrightness / 255f) * 100)));
                    showManualBrightnessLabel();
                } else {
                    showAutoBrightnessLabel();
                }
                // Progress is set in both modes, so the bar follows brightness even while the
                // label reads "Auto"; when the value changes, the seek listener runs with fromUser
                // false, which refreshes the switch and background alpha without writing
                // brightness back.
                dimmerSeekBar.setProgress((int) ((actualBrightness / 255f) * 100));
            }
        }
    };

    /**
     * Same refresh as brightnessObserver; a separate instance is registered for the
     * "screen_auto_brightness_adj" key.
     */
    private ContentObserver autoBrightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (dimmerSeekBar != null && dimmerPercent != null) {
                int actualBrightness = DensityUtils.getBrightness(bbase.app());
                if (DensityUtils.hasBrightnessAdjSetting(bbase.app())) {
                    dimmerPercent.setText(String.valueOf((int) ((actualBrightness / 255f) * 100)));
                    showManualBrightnessLabel();
                } else {
                    showAutoBrightnessLabel();
                }
                dimmerSeekBar.setProgress((int) ((actualBrightness / 255f) * 100));
            }
        }
    };

    /**
     * Same refresh again, registered for "screen_brightness_mode" so switching between auto and
     * manual updates the label.
     */
    private ContentObserver brightnessModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (dimmerSeekBar != null && dimmerPercent != null) {
                int actualBrightness = DensityUtils.getBrightness(bbase.app());
                if (DensityUtils.hasBrightnessAdjSetting(bbase.app())) {
                    dimmerPercent.setText(String.valueOf((int) ((actualBrightness / 255f) * 100)));
                    showManualBrightnessLabel();
                } else {
                    showAutoBrightnessLabel();
                }
                dimmerSeekBar.setProgress((int) ((actualBrightness / 255f) * 100));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = SharePreUtils.getInstance();
        // initViews must run before setupBrightness, since the seek listener installed there calls
        // updateBgAlpha, which needs bgImage.
        initViews();
        setupTabs();
        setupBrightness();
        showPermissionDialogIfNeeded();
        FilterController.recordEnterMain();
        bbase.usage().record("first_page_pv");
        loadAppWall();
        bbase.material().exit().setExitProgressActivity(ExitProgressActivity.class);
    }

    private void loadAppWall() {
        bbase.appwall().requestData();
    }

    private void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 content draws under a transparent status bar; status_bar_fill is sized
            // to the bar height so the layout below starts beneath it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

            View statusBarFill = findViewById(R.id.status_bar_fill);
            ViewGroup.LayoutParams params = statusBarFill.getLayoutParams();
            params.height = ScreenUtils.getStatusBarHeight(this);
            statusBarFill.setLayoutParams(params);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView menuIcon = toolbar.findViewById(R.id.toolbar_menu);
        toolbar.setTitle("");
        // The menu icon, which opens TestActivity, is shown only when bbase.isDebug() is true.
        menuIcon.setVisibility(bbase.isDebug() ? View.VISIBLE : View.GONE);
        menuIcon.setOnClickListener(v -> {
            startActivity(new Intent(MainFilterActivity.this, TestActivity.class).setAction("action_filter_test"));
        });
        setSupportActionBar(toolbar);

        bgImage = findViewById(R.id.bg_main_1);
        updateBgAlpha();

        luckwindEntrance = findViewById(R.id.luckwind_entrance);
        redPoint = findViewById(R.id.red_point);
        windmill = findViewById(R.id.windmill);
        // Turns about its own centre, one full turn every 2500 ms with constant speed, repeating
        // until cleared; onResume starts it and onPause clears it.
        windmillAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        windmillAnimation.setInterpolator(new LinearInterpolator());
        windmillAnimation.setDuration(2500);
        windmillAnimation.setRepeatCount(Animation.INFINITE);

        redPoint = findViewById(R.id.red_point);
        // The stored flag keeps the red dot hidden on later launches once the entrance has been
        // tapped.
        if (prefs.getBoolean("windmill_red_point_showed", false)) {
            redPoint.setVisibility(View.GONE);
        }

        luckwindEntrance.setOnClickListener(v -> {
            prefs.putBoolean("windmill_red_point_showed", true);
            redPoint.setVisibility(View.GONE);
            bbase.luckwind().showLuckWind();
        });

        warnLayout = findViewById(R.id.warn_layout);
        warnLayout.setOnClickListener(view -> {
            bbase.permission().showDialog(this, true, true, true, true);
            bbase.usage().record("permission_warn_setting_click", DefaultFlag.getValue());
        });
    }

    private void updateBgAlpha() {
        // Alpha scales with brightness: 51 gives 0.2, 255 makes the image fully opaque.
        float alpha = (DensityUtils.getBrightness(bbase.app()) / 255f);
        bgImage.setAlpha(alpha);
    }

    private void setupTabs() {
        // Title order fixes tab indexes: report 0, filter 1, menu 2, the same indexes
        // recordTabShown switches on.
        tabTitles = new ArrayList<>();
        tabTitles.add(getText(R.string.tab_report).toString());
        tabTitles.add(getText(R.string.tab_filter).toString());
        tabTitles.add(getText(R.string.tab_menu).toString());

        viewPager = findViewById(R.id.viewpager);
        smartTabLayout = findViewById(R.id.smart_tab);
        FragmentPagerItemAdapter tabPagerAdapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(tabTitles.get(0), ReportFragment.class)
                        .add(tabTitles.get(1), NightFilterFragment.class)
                        .add(tabTitles.get(2), MenuFragment.class).create()

        );
        viewPager.setAdapter(tabPagerAdapter);
        smartTabLayout.setViewPager(viewPager);
        // A limit of 3 covers both neighbours of any page, so all three fragments stay alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                recordTabShown();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // Start on the filter tab unless the intent asks for the report tab; the titles were just
        // added from the same strings, so indexOf finds them.
        if ("action_enter_main_from_report".equals(getIntent().getAction())) {
            viewPager.setCurrentItem(tabTitles.indexOf(getText(R.string.tab_report).toString()));
        } else {
            viewPager.setCurrentItem(tabTitles.indexOf(getText(R.string.tab_filter).toString()));
        }
    }

    private void setupBrightness() {
        // A registration failure is only logged; the rest of the panel is still built, just
        // without live updates.
        try {
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, brightnessObserver);
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("screen_auto_brightness_adj"), true, autoBrightnessObserver);
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("screen_brightness_mode"), true, brightnessModeObserver);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        settingLayout = findViewById(R.id.dimmer_setting_layout);
        dimmerSeekBar = findViewById(R.id.dimmer_seek_bar);
        dimmerPercent = findViewById(R.id.dimmer_percent);
        percentChar = findViewById(R.id.percent_char);
        bottomLayout = findViewById(R.id.bottom_layout);

        autoSwitch = findViewById(R.id.dimmer_auto_switch);
        autoSwitch.setChecked(DensityUtils.isAutoBrightnessEnabled(MainFilterActivity.this));
        // Toggling writes the system brightness mode, then re-reads brightness and refreshes label
        // and bar the same way the observers do.
        autoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            bbase.usage().record("auto_brightness_switch");
            DensityUtils.setAutoBrightness(MainFilterActivity.this, isChecked);
            int actualBrightness = DensityUtils.getBrightness(MainFilterActivity.this);
            int percent = (int) ((actualBrightness / 255f) * 100);
            if (DensityUtils.hasBrightnessAdjSetting(MainFilterActivity.this)) {
                dimmerPercent.setText(String.valueOf(percent));
                showManualBrightnessLabel();
            } else {
                showAutoBrightnessLabel();
            }
            dimmerSeekBar.setProgress(percent);
        });

        // Initial fill of label and bar, using the same conversion as the observers.
        int actualBrightness = DensityUtils.getBrightness(this);
        if (DensityUtils.hasBrightnessAdjSetting(bbase.app())) {
            dimmerPercent.setText(String.valueOf((int) ((actualBrightness / 255f) * 100)));
            showManualBrightnessLabel();
        } else {
            showAutoBrightnessLabel();
        }
        dimmerSeekBar.setProgress((int) ((actualBrightness / 255f) * 100));
        dimmerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write brightness: progress 40 becomes (int)(0.40 * 255) = 102.
                // Programmatic setProgress calls arrive with fromUser false and so never write
                // back.
                if (fromUser) {
                    DensityUtils.setBrightness(MainFilterActivity.this, (int) (progress / 100f * 255));
                    dimmerPercent.setText(String.valueOf(progress));
                }
                autoSwitch.setChecked(DensityUtils.isAutoBrightnessEnabled(MainFilterActivity.this));
                updateBgAlpha();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                bbase.usage().record("screen_light_click");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // At the end of a drag, a missing write-settings permission sends the user to
                // grant it; the background alpha is then re-read from the system value.
                if (!DensityUtils.canWriteSettings(MainFilterActivity.this)) {
                    DensityUtils.openWriteSettings(MainFilterActivity.this);
                }
                updateBgAlpha();
            }
        });
        // One-shot listener: it removes itself first, then pushes bottomLayout down by max minus
        // min height so the panel starts collapsed, the same offset hideSettingPanel animates to.
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                bottomLayout.setTranslationY(DimmerSettingLayout.getMaxHeight() - DimmerSettingLayout.getMinHeight());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the report action changes the tab here; any other action keeps the current tab.
        if ("action_enter_main_from_report".equals(intent.getAction())) {
            viewPager.setCurrentItem(tabTitles.indexOf(getText(R.string.tab_report).toString()));
        }
    }

    private void applyShortcutSettings() {
        // Both remote switches default to false; this runs on every onStart, so the shortcut
        // helpers may be called repeatedly.
        if (RemoteConfig.getInstance().getBoolean("sw102", false)) {
            ShortcutHelper.createShortcutIfNeeded(this);
        }
        if (RemoteConfig.getInstance().getBoolean("sw101", false)) {
            ShortcutHelper.ensureComponentEnabled();
        }
    }

    private void recordTabShown() {
        if (viewPager == null) {
            return;
        }
        // Cases match the tab order set in setupTabs; any other index logs nothing.
        switch (viewPager.getCurrentItem()) {
            case 0:
                bbase.usage().record("TAB_SHOWN_REPORT", DefaultFlag.getValue());
                break;
            case 1:
                bbase.usage().record("TAB_SHOWN_FILTER", DefaultFlag.getValue());
                break;
            case 2:
                bbase.usage().record("TAB_SHOWN_MENU", DefaultFlag.getValue());
                break;
        }
    }

    private void showPermissionDialogIfNeeded() {
        // The dialog is shown only once per install. "is_first_show_permission_dialog" is true
        // only for the activity instance that showed it, which makes onResume skip the overlay
        // warning so dialog and warning do not appear together.
        if (!SharePreUtils.getInstance().getBoolean("filter_showed_permission_dialog", false)) {
            bbase.permission().showDialog(this, true, true, true, false);
            SharePreUtils.getInstance().putBoolean("filter_showed_permission_dialog", true);
            SharePreUtils.getInstance().putBoolean("is_first_show_permission_dialog", true);
        } else {
            SharePreUtils.getInstance().putBoolean("is_first_show_permission_dialog", false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stamped on every onStart, before the continuous-use check below.
        SharePreUtils.getInstance().putLong("last_use_filter_time", System.currentTimeMillis());

        // When FilterController.isContinuousUse() is true, that mode is exited and the service
        // timestamps reset; the filter is restarted only if the stored "alive" flag is true.
        if (FilterController.isContinuousUse()) {
            FilterController.exitCyMode();
            FilterService.initTimestamps();
            if (SharePreUtils.getInstance().getBoolean("alive", false)) {
                FilterController.startFilterWithSettings(this);
            }
        }

        applyShortcutSettings();
        recordTabShown();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A failed permission refresh is logged and the rest of onResume still runs.
        try {
            bbase.permission().updateState();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        bbase.usage().record("main_page", 1);

        // When the filter is disabled the windmill stops and the entrance is hidden; nothing in
        // this class makes the entrance visible again.
        if (!FilterController.isDisabled()) {
            windmill.startAnimation(windmillAnimation);
        } else {
            windmill.clearAnimation();
            luckwindEntrance.setVisibility(View.GONE);
        }

        // When the flag is true, the warning's visibility is left as it is. Otherwise the warning
        // shows only if overlays are not allowed and bbase can supply an intent to request them.
        if (!SharePreUtils.getInstance().getBoolean("is_first_show_permission_dialog", false)) {
            if (!DensityUtils.canDrawOverlays(this) && bbase.permission().getDrawOverlayIntent(this) != null) {
                bbase.usage().record("permission_warn_show", DefaultFlag.getValue());
                warnLayout.setVisibility(View.VISIBLE);
            } else {
                warnLayout.setVisibility(View.GONE);
            }
        }

        FilterController.sendNotificationUpdate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the endless rotation while the screen is not in front; onResume restarts it.
        windmill.clearAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; the current seek percent and
        // PreferenceSettings.getBrightness() are logged afterwards.
        super.onBackPressed();
        bbase.usage().record("dim_num", dimmerSeekBar.getProgress());
        bbase.usage().record("alpha_num", PreferenceSettings.getBrightness());
    }

    @Override
    protected boolean isExitMaterialEnable() {
        // Exit material is enabled exactly when the filter is not disabled, matching the windmill
        // check in onResume.
        return !FilterController.isDisabled();
    }

    @Override
    protected AccountConfig.MaterialBean exitMaterial() {
        return bbase.account().getMaterial().getExit();
    }

    @Override
    protected int exitMaterialDelayLoadtime() {
        return 2000;
    }

    @Override
    public boolean isEnterMaterialEnable() {
        return true;
    }

    @Override
    public boolean isExitProgressEnable() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observers were registered in setupBrightness and are released here.
        bbase.permission().destroy();
        if (brightnessObserver != null) {
            getContentResolver().unregisterContentObserver(brightnessObserver);
        }
        if (autoBrightnessObserver != null) {
            getContentResolver().unregisterContentObserver(autoBrightnessObserver);
        }
        if (brightnessModeObserver != null) {
            getContentResolver().unregisterContentObserver(brightnessModeObserver);
        }
    }

    /**
     * Touch-down position, kept between the DOWN and UP events of one gesture.
     */
    private float touchDownX;
    private float touchDownY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is passed on to the views unchanged; this only watches gestures. A gesture
        // counts when the straight line from down to up is longer than the touch slop, e.g. dx 30,
        // dy -80 gives about 85.4 px, and |dy| larger with dy negative gives 270, an upward swipe
        // that expands the panel.
        float touchX = ev.getX();
        float touchY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = touchX;
                touchDownY = touchY;
                break;
            case MotionEvent.ACTION_UP:
                float dx = touchX - touchDownX;
                float dy = touchY - touchDownY;
                if (Math.sqrt(dx * dx + dy * dy) > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    int direction = getSwipeDirection(dx, dy);
                    if (direction == 270) {
                        showSettingPanel();
                    } else if (direction == 90) {
                        // A downward swipe collapses the panel only if it started above
                        // bottomLayout's top plus the tab strip height, so drags that begin lower,
                        // inside the panel content, leave it open.
                        if (!(touchDownY > (bottomLayout.getY() + smartTabLayout.getHeight()))) {
                            hideSettingPanel();
                        }
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showSettingPanel() {
        // Expands only from collapsed and slides the panel to translation 0 over 500 ms; a
        // repeated swipe while open does nothing.
        if (settingLayout != null && settingLayout.isCollapsed()) {
            settingLayout.expand();
            bottomLayout.animate().translationY(0).setDuration(500).start();
        }
    }

    private void hideSettingPanel() {
        // Mirror of showSettingPanel: collapses only when open and slides back to the offset set
        // after first layout.
        if (settingLayout != null && !settingLayout.isCollapsed()) {
            settingLayout.collapse();
            bottomLayout.animate().translationY(DimmerSettingLayout.getMaxHeight() - DimmerSettingLayout.getMinHeight()).setDuration(500).start();
        }
    }

    // Dominant swipe direction in degrees: 0 right, 90 down, 180 left, 270 up.
    private int getSwipeDirection(float dx, float dy) {
        // Ties with |dx| equal to |dy| count as vertical; dispatchTouchEvent handles only 90 and
        // 270, so horizontal swipes are left to the ViewPager.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? 0 : 180;
        } else {
            return dy > 0 ? 90 : 270;
        }
    }

    /**
     * Replaces the number with "Auto" in smaller text and hides the percent sign.
     */
    private void showAutoBrightnessLabel() {
        percentChar.setVisibility(View.GONE);
        dimmerPercent.setTextSize(18);
        dimmerPercent.setText("Auto");
    }

    private void showManualBrightnessLabel() {
        // Restores the larger size and percent sign but not the text, so callers set the number
        // before calling this.
        percentChar.setVisibility(View.VISIBLE);
        dimmerPercent.setTextSize(27);
    }

    @Override
    public void onAction() {
        // ActionListener callback; it collapses the settings panel if it is open.
        hideSettingPanel();
    }
}
