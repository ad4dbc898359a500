package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import java.util.Calendar;

/**
 * Day boundaries; the usage records are keyed by the start of their day.
 */
public class DayUtils {

    /**
     * A new Calendar at today's 00:00:00.000 in the default time zone.
     */
    public static Calendar getToday() {
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY, not HOUR, so the AM/PM field cannot leave the time at noon.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
