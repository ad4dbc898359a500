/*
 * Configuration and request timing for the exit material, built on AbstractBBaseMaterial.
 * checkAndRequestDelay schedules a request on a shared Handler. A direct show or request cancels
 * that pending request so it does not fire a second time. Usage reports carry type "exit" and
 * whether the enter material was shown since its last request.
 */
package com.daltedex.business.func.material.exit;

import android.os.Handler;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.func.material.AbstractBBaseMaterial;

import java.util.HashMap;

public class ExitMaterial extends AbstractBBaseMaterial {

    private static Class mProgressActivityClass;
    private static Handler mHandler = new Handler();
    /**
     * Requests only if nothing is cached when the delay ends, so a material cached in the meantime
     * is not requested again.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isCacheMaterial()) {
                checkAndRequestMaterial();
            }
        }
    };


    private static ExitMaterial sInstance;

    private ExitMaterial() {

    }


    public static ExitMaterial getInstance() {
        if (sInstance == null) {
            synchronized (ExitMaterial.class) {
                if (sInstance == null) {
                    sInstance = new ExitMaterial();
                }
            }
        }
        return sInstance;
    }

    @Override
    public AccountConfig.MaterialBean getMaterial() {
        if (mMaterial == null && bbase.account().getMaterial() != null && bbase.account().getMaterial().getExit() != null) {
            mMaterial = bbase.account().getMaterial().getExit();
        }
        return mMaterial;
    }

    @Override
    public HashMap<Object, Object> getUsageMap() {
        HashMap<Object, Object> map = new HashMap<>();
        map.put(MATERIAL_TYPE, "exit");
        // Reads EnterMaterial's flag, which is reset on each enter request and set when an enter
        // material is shown.
        if(bbase.material().enter().isShownMaterial()) {
            map.put("has_shown_enter", "1");
        } else {
            map.put("has_shown_enter", "0");
        }
        // Added last, so entries in mUsageMap replace the type and has_shown_enter values when
        // they use the same keys.
        if(mUsageMap != null) {
            map.putAll(mUsageMap);
        }
        return map;
    }

    /**
     * 设置Exit退出activity
     *
     * @param clazz
     */
    public void setExitProgressActivity(Class clazz) {
        mProgressActivityClass = clazz;
    }

    public Class getExitProgressActivity() {
        return mProgressActivityClass;
    }

    @Override
    public void checkAndShowMaterialAutoRequest() {
        mHandler.removeCallbacks(delayRunnable);
        super.checkAndShowMaterialAutoRequest();
    }

    @Override
    public void requestMaterial(int adSpace) {
        mHandler.removeCallbacks(delayRunnable);
        super.requestMaterial(adSpace);
    }

    public void checkAndRequestDelay(long delayTimeMills) {
        // Each call posts another copy; a later show or requestMaterial removes every pending copy
        // of this runnable.
        mHandler.postDelayed(delayRunnable, delayTimeMills);
    }
}
