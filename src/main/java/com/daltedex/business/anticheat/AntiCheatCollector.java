package com.daltedex.business.anticheat;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.util.Arrays;

public class AntiCheatCollector {

    public interface CollectAssist {
        String getMIsOk();
    }

    private static CollectAssist mCollectAssist;

    private static AntiCheatProcessor antiCheatProcessor;

    public static AntiCheatProcessor getProcessor() {
        if (antiCheatProcessor == null) {
            synchronized (AntiCheatCollector.class) {
                if (antiCheatProcessor == null) {
                    antiCheatProcessor = new AntiCheatProcessor();
                }
            }
        }
        return antiCheatProcessor;
    }

    public static void setCollectAssist(CollectAssist collectAssist) {
        mCollectAssist = collectAssist;
    }

    /**
     * Builds one snapshot of a touch event. Lengths are divided by density, so they are in dp, not
     * pixels. Values tied to the screen size are left null when displayMetrics is null.
     */
    public static CollectInfo collect(MotionEvent event, DisplayMetrics displayMetrics, String group, int in_active_area) {
        CollectInfo collectInfo = new CollectInfo();

        collectInfo.in_active_area = String.valueOf(in_active_area);
        collectInfo.group = group;
        collectInfo.action = String.valueOf(event.getAction());

        // Press time is only known on ACTION_UP, so it stays null for every other action.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            collectInfo.press_time = String.valueOf(event.getEventTime() - event.getDownTime());
        }
        // Pressure is scaled by 100 and rounded so it can be sent as an integer. For example,
        // 0.537 becomes "54".
        collectInfo.pressure = String.valueOf(Math.round(event.getPressure() * 100));
        // This keeps only the window-obscured bit of the flags. The result is the flag value
        // itself or 0, not 1 or 0.
        collectInfo.obscured = String.valueOf(event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED);

        long accumulatePressure = 0;
        long accumulateTouchMajorDistance = 0;
        long accumulateTouchMinorDistance = 0;
        // These sums cover only the batched history samples, not the current sample. An event with
        // no history gives "0" for all three sums.
        for (int i = 0; i < event.getHistorySize(); i++) {
            accumulatePressure += Math.round(event.getHistoricalPressure(i) * 100);
            if (displayMetrics != null) {
                // Touch size is sent as dp times 100. For example, 30 px at density 2.0 gives 30 *
                // 100 / 2 = 1500.
                accumulateTouchMajorDistance += Math.round(event.getHistoricalTouchMajor(i) * 100 / displayMetrics.density);
                accumulateTouchMinorDistance += Math.round(event.getHistoricalTouchMinor(i) * 100 / displayMetrics.density);
            }
        }
        collectInfo.accumulated_pressure = String.valueOf(accumulatePressure);
        collectInfo.accumulated_touch_major_distance = String.valueOf(accumulateTouchMajorDistance);
        collectInfo.accumulated_touch_minor_distance = String.valueOf(accumulateTouchMinorDistance);
        if (displayMetrics != null) {
            collectInfo.horizontal_distance = String.valueOf(Math.round(event.getX() / displayMetrics.density));
            collectInfo.vertical_distance = String.valueOf(Math.round(event.getY() / displayMetrics.density));
            collectInfo.touch_major_distance = String.valueOf(Math.round(event.getTouchMajor() * 100 / displayMetrics.density));
            collectInfo.touch_minor_distance = String.valueOf(Math.round(event.getTouchMinor() * 100 / displayMetrics.density));
        }

        collectInfo.source = String.valueOf(event.getSource());
        // Only the first pointer's tool type is recorded.
        collectInfo.tool_type = String.valueOf(event.getToolType(0));
        collectInfo.device_id = String.valueOf(event.getDeviceId());
        collectInfo.keyword = checkKeyword();
        // With no assist registered, m_is_ok is "1".
        if (mCollectAssist != null) {
            collectInfo.m_is_ok = mCollectAssist.getMIsOk();
        } else {
            collectInfo.m_is_ok = String.valueOf(1);
        }
        return collectInfo;
    }

    /**
     * Returns 1 if any method name on the current call stack contains one of the listed
     * substrings. The check runs on the calling thread, so the result depends on the thread that
     * calls collect().
     */
    private static int checkKeyword() {
        String stackTrace = Arrays.toString(Thread.currentThread().getStackTrace());
        if (stackTrace.contains("performClick") || stackTrace.contains("spider") || stackTrace.contains("crawler")) {
            return 1;
        } else {
            return 0;
        }
    }

}
