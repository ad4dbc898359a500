package com.daltedex.business.daemon;

import android.os.Handler;
import android.os.Looper;

import com.daemon.keepalive.service.BaseDaemonService;
import com.daltedex.business.bbase;
import com.daltedex.business.config.IBConfig;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Runs the host's polling task (IBConfig.getBBasePolling()): pollingAction() once a period, and
 * pollingActionByDay() when the service starts and when a new day begins. It runs in the app's
 * main process, where the host's state lives, and the daemon keeps it alive.
 */
public class BBasePollingService extends BaseDaemonService {

    /**
     * One minute: 60 * 1000 ms.
     */
    public static final long POLLING_INTERVAL = 60 * 1000L;

    /**
     * Holds the yyyyMMdd day on which pollingActionByDay(true) last ran.
     */
    private static final String KEY_LAST_DAILY_POLLING = "bbase_last_daily_polling_day";

    /**
     * Main looper: both polling actions run on the main thread, so they must not block.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private IBBasePolling mPolling;

    private final Runnable mPollingRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts before the work, so the next run is still scheduled if the work throws an
            // Error, which the catch does not take.
            mHandler.postDelayed(this, POLLING_INTERVAL);
            try {
                mPolling.pollingAction();
                // A new day is noticed at most one period late, i.e. within a minute of midnight.
                if (!isDailyDone()) {
                    runDaily();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IBConfig config = bbase.ibc();
        mPolling = config == null ? null : config.getBBasePolling();
        if (mPolling == null) {
            // Without a host polling task nothing is posted and the service stays idle.
            return;
        }
        try {
            // A restart on the same day passes false; the first start of a day passes true.
            if (isDailyDone()) {
                mPolling.pollingActionByDay(false);
            } else {
                runDaily();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // post, not postDelayed, so the first pollingAction runs at once.
        mHandler.post(mPollingRunnable);
    }

    @Override
    public void onDestroy() {
        // The runnable reposts itself, so it must be removed here or it keeps running.
        mHandler.removeCallbacks(mPollingRunnable);
        super.onDestroy();
    }

    private boolean isDailyDone() {
        return today().equals(SharePreUtils.getInstance(this).getString(KEY_LAST_DAILY_POLLING, null));
    }

    private void runDaily() {
        // The day is marked before the task runs, so a throwing task is not retried until the next
        // day.
        SharePreUtils.getInstance(this).putString(KEY_LAST_DAILY_POLLING, today());
        mPolling.pollingActionByDay(true);
    }

    private static String today() {
        return Utils.transferLongToDate("yyyyMMdd", System.currentTimeMillis());
    }
}
