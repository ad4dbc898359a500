package com.pelvalix.dimmer.nightfilter.nightmode.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daltedex.business.base.BBaseLaunchActivity;
import com.daltedex.business.bbase;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;

/**
 * The launcher's splash: waits for the enter material, then opens the guide until it has been
 * shown once, the main screen after that, with the material over it when it came. The intent's
 * action is passed on (e.g. action_enter_main_from_report opens the report tab).
 */
public class WelcomeActivity extends BBaseLaunchActivity {

    /**
     * NEW_TASK is added when asked for, and always from a context that is not an activity.
     */
    public static void start(Context context, boolean newTask) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // Starting an activity from a non-activity context without NEW_TASK throws.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean isEnterMaterialMaterialEnable() {
        // No enter material is requested while the filter is marked disabled.
        return !FilterController.isDisabled();
    }

    @Override
    public void enterMaterialRequestSuccess() {
        // Shown after the next screen is started, so that it comes on top of it.
        if (enter()) {
            bbase.material().enter().checkAndShowMaterial();
        }
    }

    @Override
    public void enterMaterialRequestFail() {
        // Without material the next screen still opens, so the splash never waits forever.
        enter();
    }

    @Override
    public void enterMaterialDisableMinTimeOut() {
        // Same as a failed request: move on without material.
        enter();
    }

    /**
     * Does nothing, and returns false, once the user has left the splash.
     */
    private boolean enter() {
        // Covers a callback that arrives after the user has left. Starting a screen then would
        // bring the app back.
        if (isFinishing()) {
            return false;
        }
        Class<?> next = PreferenceSettings.isShownGuidePage() ? MainFilterActivity.class : GuideActivity.class;
        // The action is copied so the next screen can route on it.
        startActivity(new Intent(this, next).setAction(getIntent().getAction()));
        finish();
        return true;
    }
}
