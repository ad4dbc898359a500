package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

public class AppsFlyerDataCollect {

    private static boolean isNextActiveTimeReached() {
        return (System.currentTimeMillis() > SharePreUtils.getInstance().getLong("APPSFLYER_NEXT_ACTIVE_TIME", 0));
    }

    /**
     * Reports at most once per 24 h window; the window starts at the report time, not at midnight.
     */
    public static void reportSessionIfDue(Context context) {
        if (isNextActiveTimeReached()) {
            AppsFlyerLib.getInstance().reportTrackSession(context);
            reportRetention(context);
            // 24 * 60 * 60 * 1000 = 86,400,000 ms; the int product fits without overflow.
            long nextActiveTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
            SharePreUtils.getInstance().putLong("APPSFLYER_NEXT_ACTIVE_TIME", nextActiveTime);
        }
    }

    public static void reportEffectiveActivation(Context context) {
        long display_count = SharePreUtils.getInstance().getLong("TOTAL_KEYBOARD_DISPLAY_COUNT", 0);
        // Fires only when the count is exactly 1, so callers must run this right after the first
        // increment.
        if (display_count == 1) {
            AppsFlyerLib.getInstance().trackEvent(context, "effective_activation", null);
        }
    }

    /**
     * One-time event: once recorded, the flag blocks any repeat even if the count drops.
     */
    public static void reportLoyalUser(Context context) {
        boolean reported = SharePreUtils.getInstance().getBoolean("recorded_loyal_user", false);
        if (reported) {
            return;
        }
        int openFilterTimes = SharePreUtils.getInstance().getInt("open_filter_times", 0);
        if (openFilterTimes >= 3) {
            AppsFlyerLib.getInstance().trackEvent(context, "loyal_user", null);
            bbase.usage().record("loyal_user", 1);
            SharePreUtils.getInstance().putBoolean("recorded_loyal_user", true);
        }
    }

    /**
     * A missing install time is treated as day 0, so DAY0 fires.
     */
    private static void reportRetention(Context context) {
        if (!SharePreUtils.isInitialized()) {
            return;
        }
        long first_install_time = SharePreUtils.getInstance().getLong("FIRST_INSTALL_TIME", 0);
        int day;
        if (first_install_time == 0) {
            day = 0;
        } else {
            // Whole elapsed days, truncated, e.g. 36 h gives day 1.
            day = (int) ((System.currentTimeMillis() - first_install_time) / (24 * 60 * 60 * 1000));
        }
        // Stops at the first matching event, and each target is reported at most once through its
        // own flag.
        for (RetentionEvent event : RetentionEvent.values()) if (event.passedDayMatch(day)) {
            // The key is the prefix plus the day count, e.g. "DAILY_RETENTION_REPORTED7".
            boolean reported = SharePreUtils.getInstance().getBoolean("DAILY_RETENTION_REPORTED" + event.getTargetDays(), false);
            if (!reported) {
                AppsFlyerLib.getInstance().trackEvent(context, event.getType(), null);
                SharePreUtils.getInstance().putBoolean("DAILY_RETENTION_REPORTED" + event.getTargetDays(), true);
            }
            break;
        }
    }

    private interface EventType {
        String getType();
    }

    /**
     * Declaration order matters: the loop takes the first match, and DAY30 must stay last because
     * it matches any day from 30 on.
     */
    private enum RetentionEvent implements EventType {
        DAY0 {
            @Override
            int getTargetDays() {
                return 0;
            }

            @Override
            public String getType() {
                return "af_retention_day_0";
            }
        },
        DAY1 {
            @Override
            int getTargetDays() {
                return 1;
            }

            @Override
            public String getType() {
                return "af_retention_day_1";
            }
        },
        DAY3 {
            @Override
            int getTargetDays() {
                return 3;
            }

            @Override
            public String getType() {
                return "af_retention_day_3";
            }
        },
        DAY7 {
            @Override
            int getTargetDays() {
                return 7;
            }

            @Override
            public String getType() {
                return "af_retention_day_7";
            }
        },
        DAY14 {
            @Override
            int getTargetDays() {
                return 14;
            }

            @Override
            public String getType() {
                return "af_retention_day_14";
            }
        },
        DAY30 {
            @Override
            public boolean passedDayMatch(int day) {
                return day >= getTargetDays();
            }

            @Override
            int getTargetDays() {
                return 30;
            }

            @Override
            public String getType() {
                return "af_retention_day_ge_30";
            }

        };

        public boolean passedDayMatch(int day) {
            return day == getTargetDays();
        }

        abstract int getTargetDays();

    }
}
