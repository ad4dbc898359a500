package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.content.Context;

import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.db.DataBaseManager;
import com.pelvalix.dimmer.nightfilter.nightmode.db.TimeRecord;

import java.util.Calendar;

/**
 * Adds the screen-on time since the last record to today's TimeRecord: as protected time while the
 * filter is on, otherwise as unprotected time. A record's stop_time is the time it was last
 * written.
 */
public class UsageTimeRecorder {

    private static UsageTimeRecorder sInstance;

    private final Context context;

    /**
     * Synchronized so only one instance is ever made. Only the application context is kept, so no
     * activity is held.
     */
    public static synchronized UsageTimeRecorder getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UsageTimeRecorder(context.getApplicationContext());
        }
        return sInstance;
    }

    private UsageTimeRecorder(Context context) {
        this.context = context;
    }

    /**
     * Called while the screen is on. Time before the screen was last switched on, or before
     * midnight, is not counted.
     */
    public void record() {
        long now = System.currentTimeMillis();
        Calendar today = DayUtils.getToday();
        DataBaseManager dataBaseManager = DataBaseManager.getInstance(context);
        TimeRecord timeRecord = dataBaseManager.getTimeRecord(today.getTime().toString(), today.getTimeInMillis());
        // Counts from the later of the last write and the last screen-on time. For example, last
        // write 10:00, screen on at 10:05, now 10:07: two minutes are added.
        long from = Math.max(timeRecord.getStop_time(), SharePreUtils.getInstance().getLong("open_screen_time", 0L));
        // The clamp stops a clock moved backwards, or a screen-on time later than now, from
        // subtracting time.
        long elapsed = Math.max(0L, now - from);
        if (FilterController.isAlive()) {
            timeRecord.setProtected_time(timeRecord.getProtected_time() + elapsed);
        } else {
            timeRecord.setUnprotected_time(timeRecord.getUnprotected_time() + elapsed);
        }
        // Setting stop_time to now makes the next call count only from here, so no stretch is
        // added twice.
        timeRecord.setStop_time(now);
        dataBaseManager.updateTimeRecord(timeRecord);
    }
}
