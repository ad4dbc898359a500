package com.pelvalix.dimmer.nightfilter.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.daltedex.backend.BackendServer;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.MainFilterActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.service.FilterService;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.SwitchFixWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The app as the user starts it: the launcher to the main screen, and the filter switch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theStartReachesTheMainScreenWithItsThreeTabs() throws Exception {
        MainFilterActivity main = StartApp.launch(server);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.tab_report), pager.getAdapter().getPageTitle(0));
        assertEquals(main.getString(R.string.tab_filter), pager.getAdapter().getPageTitle(1));
        assertEquals(main.getString(R.string.tab_menu), pager.getAdapter().getPageTitle(2));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theFilterSwitchAddsTheOverlayWithTheChosenStrengthAndColourAndRemovesIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainFilterActivity main = StartApp.launch(server);
        PreferenceSettings.setBrightness(50);
        PreferenceSettings.setColorPickIndex(3);
        Application app = RuntimeEnvironment.getApplication();
        SwitchFixWrapper filterSwitch = main.findViewById(R.id.filter_switch);

        filterSwitch.getSwitchView().performClick();
        ServiceController<FilterService> service = startedFilterService(app, null);
        assertTrue(FilterController.isAlive());
        List<View> windows = windows(app);
        assertEquals(1, windows.size());
        View overlay = windows.get(0);
        assertEquals(50 * 0.8f / 100, overlay.getAlpha(), 0.001f);
        assertEquals(ContextCompat.getColor(app, R.color.color_picker3), ((ColorDrawable) overlay.getBackground()).getColor());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        filterSwitch.getSwitchView().performClick();
        startedFilterService(app, service);
        assertFalse(FilterController.isAlive());
        assertTrue(windows(app).isEmpty());
    }

    /**
     * Runs the last intent that was sent to FilterService (in the running service, if any).
     */
    static ServiceController<FilterService> startedFilterService(Context app, ServiceController<FilterService> running) {
        Intent intent = null;
        for (Intent started; (started = shadowOf((Application) app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && FilterService.class.getName().equals(started.getComponent().getClassName())) {
                intent = started;
            }
        }
        ServiceController<FilterService> service = running != null ? running
                : Robolectric.buildService(FilterService.class, intent).create();
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * The windows drawn over other apps (the activities' own windows left out).
     */
    static List<View> windows(Context app) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == FilterController.resolveWindowType(app)) {
                overlays.add(view);
            }
        }
        return overlays;
    }
}
