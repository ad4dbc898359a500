package com.daltedex.deatting;

import android.os.Handler;
import android.os.Looper;

/**
 * Re-applies the cloud switch on the main thread every interval (30 minutes unless set).
 */
public class AutoTriggerTimer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = 30 * 60 * 1000L;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            Deatting.syncAutoTrigger();
            // Reschedules itself with whatever the interval is now, so the loop keeps going until
            // stop() removes it.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public void setInterval(long ms) {
        mInterval = ms;
        if (mRunning) {
            stop();
            // Restarting drops the pending tick, so the next sync comes a full new interval from
            // now.
            start();
        }
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mHandler.postDelayed(mTick, mInterval);
        }
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }
}
