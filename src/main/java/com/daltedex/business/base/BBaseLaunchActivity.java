/*
 * Launch-screen base class. When the enter material is enabled, it requests that material and
 * reports the outcome to subclass hooks within a window set by minLoadTime and maxLoadTime. A
 * result that arrives before the minimum time is held in mLoadResult and delivered when
 * mMinTimeOutRunnable fires. A result that arrives after it is delivered at once. The maximum-time
 * runnable reports failure and detaches the request callback. When the material is disabled, the
 * only hook called is enterMaterialDisableMinTimeOut, after the minimum time. Subclasses override
 * the timings, the material and the hooks.
 */
package com.daltedex.business.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.daltedex.business.bbase;
import com.daltedex.business.func.material.AbstractBBaseMaterial;
import com.daltedex.business.func.noah.eden.TokenProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class BBaseLaunchActivity extends BBaseActivity {
    /**
     * These are the stored outcomes for mLoadResult, which holds -1 until the callback reports a
     * result.
     */
    private static final int RESULT_REQUEST_SUCCESS = 0;
    private static final int RESULT_REQUEST_FAIL = 1;

    /**
     * The time after which the request counts as timed out; -1 disables the timeout.
     */
    public long maxLoadTime() {
        return 5 * 1000;
    }

    /**
     * The time before which the result will not be delivered.
     */
    public long minLoadTime() {
        return 2 * 1000;
    }

    /**
     * Override it to return true to enable the enter material.
     */
    public boolean isEnterMaterialMaterialEnable() {
        return false;
    }

    public void enterMaterialRequestSuccess() {
    }

    public void enterMaterialRequestFail() {
    }


    /**
     * called after the min load time when the enter material is disabled
     */
    public void enterMaterialDisableMinTimeOut() {
    }

    /**
     * Passed to setMaterial before each request; the default is null.
     */
    public AccountConfig.MaterialBean getEnterMaterial() {
        return null;
    }

    private long mMaterialRequestTime;

    private Handler mHandler = new Handler();
    private int mLoadResult = -1;

    /**
     * Used when no backup config exists, so the request waits until the token provider reports
     * success.
     */
    private TokenProvider.TokenVaildActionCallBack mTokenValidCallBack = new TokenProvider.TokenVaildActionCallBack() {
        @Override
        public void onSuccess() {
            requestEnterMaterial();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isEnterMaterialMaterialEnable()) {
            // With -1 no timeout is posted, and only the callback and the minimum-time runnable
            // decide the outcome.
            if (maxLoadTime() != -1L) {
                mHandler.postDelayed(mTimeOutRunnable, maxLoadTime());
            }
            mHandler.postDelayed(mMinTimeOutRunnable, minLoadTime());
            if (bbase.material().enter().hasBackupConfig()) {
                requestEnterMaterial();
            } else {
                TokenProvider.tokenVaildAction(mTokenValidCallBack);
            }
        } else {
            mHandler.postDelayed(mEnterDisableMinTimeOutRunable, minLoadTime());
        }
    }

    private void requestEnterMaterial() {
        // Start point for the elapsed time that recordMaterialSplashTime reports.
        mMaterialRequestTime = SystemClock.elapsedRealtime();
        bbase.material().enter().setMaterial(getEnterMaterial());
        bbase.material().enter().setRequestCallback(new AbstractBBaseMaterial.SimpleCallback() {
            @Override
            public void onSuccess() {
                mLoadResult = RESULT_REQUEST_SUCCESS;
                // Results that arrive after a timeout are not recorded, because the timeout has
                // already logged "timeout".
                if (!isTimeOut) {
                    recordMaterialSplashTime("success");
                }

                // Before the minimum time the result is only stored. The timeout is cancelled so
                // failure is not reported on top of the delivered result.
                if (isOverMinTime && !isTimeOut) {
                    mHandler.removeCallbacks(mTimeOutRunnable);
                    enterMaterialRequestSuccess();
                }
            }

            @Override
            public void onFail() {
                mLoadResult = RESULT_REQUEST_FAIL;
                if (!isTimeOut) {
                    recordMaterialSplashTime("failed");
                }
                if (isOverMinTime && !isTimeOut) {
                    mHandler.removeCallbacks(mTimeOutRunnable);
                    enterMaterialRequestFail();
                }
            }
        });
        bbase.material().enter().checkAndRequestMaterial();
    }

    private void recordMaterialSplashTime(String status) {
        Map map = new HashMap();
        map.put("request_time", SystemClock.elapsedRealtime() - mMaterialRequestTime);
        map.put("request_status", status);
        bbase.usage().record("/B/material_splash_time", map);
    }

    private boolean isTimeOut;
    private boolean isOverMinTime;
    private Runnable mEnterDisableMinTimeOutRunable = new Runnable() {
        @Override
        public void run() {
            enterMaterialDisableMinTimeOut();
        }
    };
    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            isTimeOut = true;
            recordMaterialSplashTime("timeout");
            // Detaches the callback so a late result cannot call the hooks again after this
            // failure.
            bbase.material().enter().setRequestCallback(null);
            enterMaterialRequestFail();
        }
    };
    private Runnable mMinTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            isOverMinTime = true;
            // Example: a success at 1 s is held until this runs at 2 s, which cancels the 5 s
            // timeout and delivers it. If nothing has arrived yet, nothing happens here and the
            // later callback delivers directly.
            if (mLoadResult == RESULT_REQUEST_SUCCESS) {
                mHandler.removeCallbacks(mTimeOutRunnable);
                enterMaterialRequestSuccess();
            } else if (mLoadResult == RESULT_REQUEST_FAIL) {
                mHandler.removeCallbacks(mTimeOutRunnable);
                enterMaterialRequestFail();
            }
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending runnable so no hook fires after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (isEnterMaterialMaterialEnable())
            bbase.material().enter().setRequestCallback(null);
        // Unregisters the token callback that onCreate registers when no backup config exists.
        if (!bbase.material().enter().hasBackupConfig())
            TokenProvider.removeTokenValidAction(mTokenValidCallBack);
    }
}
