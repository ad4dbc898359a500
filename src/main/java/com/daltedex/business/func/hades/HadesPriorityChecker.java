/*
 * Records whether the plugin client's isShowAppLS(true) answers true, as a HIGH or LOW usage
 * event, and does so only until its preference flag is set. startCheck does nothing once the flag
 * exists. Otherwise a checker with its own HandlerThread checks at once. While PluginClient still
 * returns the EmptyClient, it re-checks every 10 seconds until a real client appears, after which
 * it stops its thread.
 */
package com.daltedex.business.func.hades;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.utils.hades.sp.EmptyClient;
import com.android.utils.hades.sp.PluginClient;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

public class HadesPriorityChecker {

    private static final String TAG = "HadesPriorityChecker";
    private static final String CHECKED_HADES_PRIORITY = "bbase_checked_hades_priority";
    private static final long CHECK_DELAY_ON_PLUGIN_LOADING = 10 * 1000;

    private final HandlerThread mHandlerThread;
    private final Handler mHandler;

    private final Runnable checkPriorityRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before re-checking so that, if the client is still empty, a further retry
            // can be posted.
            isWaiting = false;
            checkHadesPriority();
        }
    };

    private boolean isWaiting = false;

    static void startCheck() {

        if (isChecked()) {
            return;
        }

        new HadesPriorityChecker().checkHadesPriority();
    }

    private HadesPriorityChecker() {
        mHandlerThread = new HandlerThread("checker");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    private void checkHadesPriority() {

        if (isChecked()) {
            bbase.log(TAG, "checkHadesPriority: checked");
            return;
        }

        // the plugin client is not loaded yet, retry later
        if (PluginClient.getInstance() instanceof EmptyClient) {
            bbase.log(TAG, "EmptyClient. isWaiting: " + isWaiting);
            // Keeps at most one retry pending at a time.
            if (!isWaiting) {
                isWaiting = true;
                mHandler.postDelayed(checkPriorityRunnable, CHECK_DELAY_ON_PLUGIN_LOADING);
            }
            return;
        }

        try {
            if (PluginClient.getInstance().isShowAppLS(true)) {
                bbase.log(TAG, "HADES_PRIORITY_HIGH");
                bbase.usage().record("/B/HADES_PRIORITY_HIGH");
            } else {
                bbase.log(TAG, "HADES_PRIORITY_LOW");
                bbase.usage().record("/B/HADES_PRIORITY_LOW");
            }
            // The flag is saved only after the usage record. An IncompatibleClassChangeError skips
            // it, so a later startCheck tries again, yet the thread below still quits.
            SharePreUtils.getInstance().putBoolean(CHECKED_HADES_PRIORITY, true);
        } catch (IncompatibleClassChangeError e) {
            e.printStackTrace();
        }

        try {
            // Drops any pending retry before quitting; quitSafely exists only from API 18.
            mHandler.removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mHandlerThread.quitSafely();
            } else {
                mHandlerThread.quit();
            }
        } catch (Exception e) {
            bbase.loge(TAG, "HandlerThread quit failed");
            e.printStackTrace();
        }
    }

    private static boolean isChecked() {
        return SharePreUtils.getInstance().getBoolean(CHECKED_HADES_PRIORITY, false);
    }
}
