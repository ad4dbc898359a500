/*
 * Sets up AppsFlyer tracking and reports install, attribution, retention and loyalty events,
 * keeping counters and timestamps in SharePreUtils. init configures the SDK with the dev key and
 * device-ID settings and registers one shared conversion listener that forwards callback data to
 * bbase.usage(). activate, at most once per rolling day, reports a session and walks
 * RetentionEvent to send each matching day-based event. The three loyalUserRecord methods count
 * calls on distinct calendar days and record an event when a count reaches its threshold.
 */
package com.daltedex.business.func.appsflyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;

import java.util.Map;

public class AppsflyerDataCollect {
    private static final String ACTIVE = "effective_activation";
    /**
     * 86,400,000 ms; the int product stays below the int limit before it is widened to long.
     */
    private static final long DAY_MILLS = 24 * 60 * 60 * 1000;
    private static final String TAG = "RetentionDataCollect";

    /**
     * Shared by every init call; each callback records to bbase.usage(), using "-1" where the SDK
     * supplies no message or map.
     */
    private static AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onInstallConversionDataLoaded(Map<String, String> map) {
            if (map != null) {
                String strStatus = map.get("af_status");
                if (!TextUtils.isEmpty(strStatus)) {
                    // The af_status value is handed to setAfUrl unchanged whenever it is
                    // non-empty.
                    bbase.appsflyer().setAfUrl(strStatus);
                }
                // 仅在 app version 变化时上报 af_onInstallConversionDataLoaded，避免重复上传
                int last_version_code = SharePreUtils.getInstance().getInt("af_record_last_version_code", -1);
                int current_version_code = Utils.getVersionCode(bbase.app());
                // The default of -1 makes the first callback record, as long as the current
                // version code differs from -1.
                if(last_version_code != current_version_code) {
                    SharePreUtils.getInstance().putInt("af_record_last_version_code", current_version_code);
                    bbase.usage().record("af_onInstallConversionDataLoaded", map);
                }
            }
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
            // A null or empty message is recorded as "-1".
            if (!TextUtils.isEmpty(errorMessage)) {
                bbase.usage().record("af_onInstallConversionFailure", errorMessage);
            } else {
                bbase.usage().record("af_onInstallConversionFailure", "-1");
            }
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> map) {
            if (map != null) {
                bbase.usage().record("af_onAppOpenAttribution", map);
            } else {
                bbase.usage().record("af_onAppOpenAttribution", "-1");
            }
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            if (!TextUtils.isEmpty(errorMessage)) {
                bbase.usage().record("af_onAttributionFailure", errorMessage);
            } else {
                bbase.usage().record("af_onAttributionFailure", "-1");
            }
        }
    };


    public static void init(Context context) {
        initAppsFlyer(context);
    }

    private static void initAppsFlyer(
            Context context) {
        String devKey = bbase.account().getAppsflyer().getDevKey();
        // IMEI collection is switched off; the Android ID is passed in explicitly when available
        // and its collection is switched off when it is empty.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        String deviceId = Utils.getAndroidID(context);
        if (TextUtils.isEmpty(deviceId)) {
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
        }else {
            AppsFlyerLib.getInstance().setAndroidIdData(deviceId);
        }
        // The listener is registered in init, before tracking starts, so conversion callbacks from
        // the start of tracking reach it.
        AppsFlyerLib.getInstance().init(devKey, appsFlyerConversionListener, bbase.app());
        AppsFlyerLib.getInstance().getAppsFlyerUID(bbase.app());
        AppsFlyerLib.getInstance().startTracking(bbase.app());
        AppsFlyerLib.getInstance().setDebugLog(false);
    }

    public static void activate() {
        Application application = bbase.app();
        checkEffectiveActivation(application);
        // The whole daily path is gated by canDoDailyActive, so calls within a day of the last
        // daily run do nothing.
        checkDailyActivation(application);
    }

    /**
     * 每日激活逻辑：距上次激活超过一天时上报
     */
    private static void checkDailyActivation(Context context) {
        // Example: on the first run the stored time is 0 so any current time passes; after a run
        // at time T, the next run needs a time strictly after T + 86,400,000.
        if (canDoDailyActive()) {
            AppsFlyerLib.getInstance().reportTrackSession(context);
            checkReport(context);
            // The next time counts from this run, not from midnight, so the window shifts with
            // each run.
            long nextActiveTime = System.currentTimeMillis() + DAY_MILLS;
            SharePreUtils.getInstance().putLong("APPSFLYER_NEXT_ACTIVE_TIME", nextActiveTime);
        }
    }

    private static void checkEffectiveActivation(Context context) {
        // for now no active report
    }

    private static void trackActiveWithAppsFlyer(Context context) {
        AppsFlyerLib.getInstance().trackEvent(context, ACTIVE, null);
    }

    private static boolean canDoDailyActive() {
        return System.currentTimeMillis() > SharePreUtils.getInstance().getLong("APPSFLYER_NEXT_ACTIVE_TIME", 0);
    }

    private static void checkReport(Context context) {
        long install_time = SharePreUtils.getInstance().getLong("FIRST_INSTALL_TIME", 0);
        // Whole 24-hour periods since install, truncated; a missing install time counts as day 0.
        // Example: 50 hours after install gives 2. A DAYn event fires only if a daily run happens
        // while dayPass equals n.
        int dayPass = install_time == 0 ? 0 : (int) ((System.currentTimeMillis() - install_time) / DAY_MILLS);
        // Every matching event records, e.g. dayPass 0 matches both DAY0 and SHOW_3_DAYS.
        for (RetentionEvent event : RetentionEvent.values()) {
            if (event.passedDayMatch(dayPass)) {
                event.record(context);
            }
        }
    }

    public static final String EVENT_LOYAL_USER_FLAG = "gbm_loyal_user_flag";
    public static final String EVENT_LOYAL_USER_TIME = "gbm_loyal_user_time";
    public static final String EVENT_LOYAL_USER_FLAG_REAL = "gbm_loyal_user_flag_real";
    public static final String EVENT_LOYAL_USER_TIME_REAL = "gbm_loyal_user_time_real";
    public static final String EVENT_LOYAL_USER_FLAG_REAL_5_30 = "gbm_loyal_user_flag_real_5_30";
    public static final String EVENT_LOYAL_USER_TIME_REAL_5_30 = "gbm_loyal_user_time_real_5_30";
    public static final String EVENT_LOYAL_USER = "gbm_loyal_user";
    public static final String EVENT_LOYAL_USER_REAL = "gbm_loyal_user_real";
    public static final String EVENT_LOYAL_USER_REAL_5_30 = "gbm_loyal_user_real_5_30";

    public synchronized static void loyalUserRecord() {
        // Counts calls on distinct calendar days, at most one per day, and stops at 3. Example:
        // calls on Monday, Monday, Wednesday and Friday give 1, 1, 2, 3, recording on Friday; the
        // days need not be consecutive.
        int cnt = SharePreUtils.getInstance().getInt(EVENT_LOYAL_USER_FLAG, 0);
        if (cnt >= 3) return;
        long old = SharePreUtils.getInstance().getLong(EVENT_LOYAL_USER_TIME, 0);
        if (old == 0 || !DateUtils.isToday(old)) {
            cnt += 1;
            SharePreUtils.getInstance().putInt(EVENT_LOYAL_USER_FLAG, cnt);
            SharePreUtils.getInstance().putLong(EVENT_LOYAL_USER_TIME, System.currentTimeMillis());
            if (cnt == 3) {
                bbase.usage().record(EVENT_LOYAL_USER);
            }
        }
    }

    /**
     * Same scheme as loyalUserRecord with its own keys, so the two counters advance independently.
     */
    public synchronized static void loyalUserRecordReal() {
        int cnt = SharePreUtils.getInstance().getInt(EVENT_LOYAL_USER_FLAG_REAL, 0);
        if (cnt >= 3) return;
        long old = SharePreUtils.getInstance().getLong(EVENT_LOYAL_USER_TIME_REAL, 0);
        if (old == 0 || !DateUtils.isToday(old)) {
            cnt += 1;
            SharePreUtils.getInstance().putInt(EVENT_LOYAL_USER_FLAG_REAL, cnt);
            SharePreUtils.getInstance().putLong(EVENT_LOYAL_USER_TIME_REAL, System.currentTimeMillis());
            if (cnt == 3) {
                bbase.usage().record(EVENT_LOYAL_USER_REAL);
            }
        }
    }

    public static void loyalUserRecordRealIn30Days() {
        int cnt = SharePreUtils.getInstance().getInt(EVENT_LOYAL_USER_FLAG_REAL_5_30, 0);
        // Needs five distinct calendar days, and only days that pass the install-age check below
        // are counted.
        if (cnt >= 5) return;
        long instalTime = SharePreUtils.getInstance().getLong("FIRST_INSTALL_TIME", 0);
        if (Utils.diffDaysWithSymbol(instalTime, System.currentTimeMillis()) + 1 > 30) {
            return;
        }
        long old = SharePreUtils.getInstance().getLong(EVENT_LOYAL_USER_TIME_REAL_5_30, 0);
        if (old == 0 || !DateUtils.isToday(old)) {
            cnt += 1;
            SharePreUtils.getInstance().putInt(EVENT_LOYAL_USER_FLAG_REAL_5_30, cnt);
            SharePreUtils.getInstance().putLong(EVENT_LOYAL_USER_TIME_REAL_5_30, System.currentTimeMillis());
            if (cnt == 5) {
                bbase.usage().record(EVENT_LOYAL_USER_REAL_5_30);
            }
        }
    }

    private interface IRetentionEvent {
        String getType();

        boolean passedDayMatch(int dayPass);

        void record(Context context);
    }

    /**
     * Each constant supplies getTargetDays and getType; the default passedDayMatch requires
     * dayPass to equal the target exactly, and DAY30 and SHOW_3_DAYS override it.
     */
    private enum RetentionEvent implements IRetentionEvent {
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
            public boolean passedDayMatch(int dayPass) {
                // Matches on every day from 30 on, but the reported flag in record still limits it
                // to one event.
                return dayPass >= getTargetDays();
            }

            @Override
            int getTargetDays() {
                return 30;
            }

            @Override
            public String getType() {
                return "af_retention_day_ge_30";
            }
        },
        SHOW_3_DAYS {
            private final static int EFFECTIVE_OPEN_DAYS = 3;

            @Override
            public boolean passedDayMatch(int dayPass) {
                // With a target of 0xffff, every realistic dayPass matches, so each daily run
                // reaches record.
                return dayPass <= getTargetDays();
            }

            @Override
            public void record(Context context) {
                // EFFECTIVE_OPEN counts daily runs, not calls, and keeps growing after the event
                // is sent. Example: the third daily run makes it 3, and super.record sends
                // af_effective_open_3_days once.
                int cnt = SharePreUtils.getInstance().getInt("EFFECTIVE_OPEN", 0);
                SharePreUtils.getInstance().putInt("EFFECTIVE_OPEN", cnt + 1);
                if ((cnt + 1) >= EFFECTIVE_OPEN_DAYS) {
                    super.record(context);
                }
            }

            @Override
            int getTargetDays() {
                // 足够大，任意已过天数都会匹配
                return 0xffff;
            }

            @Override
            public String getType() {
                return "af_effective_open_3_days";
            }
        };

        abstract int getTargetDays();

        @Override
        public boolean passedDayMatch(int dayPass) {
            return dayPass == getTargetDays();
        }

        @Override
        public void record(Context context) {
            // A per-type flag under the CATEGORY_RETENTION_REPORTED category means each type is
            // sent at most once; it is set only after trackEvent is called.
            if (!SharePreUtils.getInstance().getBooleanValue("CATEGORY_RETENTION_REPORTED", getType(), false)) {
                AppsFlyerLib.getInstance().trackEvent(context, getType(), null);
                SharePreUtils.getInstance().setBooleanValue("CATEGORY_RETENTION_REPORTED", getType(), true);
                Log.d(TAG, "log event: " + getType());
            }
        }
    }
}
