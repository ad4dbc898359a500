package com.daltedex.business.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.daltedex.business.anticheat.MotionEventProcessor;
import com.daltedex.business.bbase;
import com.daltedex.business.func.material.exit.ExitMaterial;

/**
 * Base of the host's main screen. On creation it preloads the exit material after a delay;
 * on Back it shows the exit material and then the exit progress screen that ExitMaterial holds;
 * when it goes, it releases the enter and exit materials already shown. The subclass switches
 * each part on.
 */
public class BBaseMainBaseActivity extends BBaseActivity {

    /**
     * Every switch defaults off, so a subclass that overrides nothing does no exit, enter or
     * progress work.
     */
    protected boolean isExitMaterialEnable() {
        return false;
    }

    protected AccountConfig.MaterialBean exitMaterial() {
        return null;
    }

    /**
     * Milliseconds after creation before the exit material is requested.
     */
    protected int exitMaterialDelayLoadtime() {
        return 0;
    }

    public boolean isEnterMaterialEnable() {
        return false;
    }

    public boolean isExitProgressEnable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isExitMaterialEnable() && exitMaterial() != null) {
            // The position must be set before the delayed request, which asks for that position.
            bbase.material().exit().setMaterial(exitMaterial());
            bbase.material().exit().checkAndRequestDelay(exitMaterialDelayLoadtime());
        }
    }

    @Override
    public void onBackPressed() {
        ExitMaterial exit = bbase.material().exit();
        // Checks the position ExitMaterial holds, not exitMaterial(), so it relies on onCreate
        // having set it.
        if (isExitMaterialEnable() && exit.getMaterial() != null) {
            exit.checkAndShowMaterialAutoRequest();
        }
        if (isExitProgressEnable() && exit.getExitProgressActivity() != null) {
            // Starts the progress screen before super.onBackPressed() finishes this activity.
            startActivity(new Intent(this, exit.getExitProgressActivity()));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isEnterMaterialEnable()) {
            // Only materials already shown are released; a pending request is left alone.
            bbase.material().enter().destroyShownMaterial();
        }
        if (isExitMaterialEnable()) {
            bbase.material().exit().destroyShownMaterial();
        }
    }

    /**
     * The main screen's touches feed the anti-cheat collector.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        MotionEventProcessor.MAIN_PAGE.process(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
