/*
 * Sends each usage event to up to three sinks: the UsageRecorder with common device and session
 * fields added, Firebase through FBUsageCollector, and AppsFlyer, each gated by its own static
 * switch. A lazily created singleton runs init on first use, which fixes the usage type and
 * initializes UsageRecorder with a UsageAssist, so bbase must be ready before getInstance. Typed
 * overloads turn their value into a string and meet in the String or Map paths; ad events are
 * tagged with their space and go through recordForRainbow, and the unique and active events are
 * limited to once per day through shared preferences.
 */
package com.daltedex.business.func.noah.usage;

import android.os.Build;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.daltedex.business.bbase;
import com.daltedex.business.func.firebase.FBUsageCollector;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;
import com.daltedex.usage.UsageRecorder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UsageDataCollector implements UsageManager {

    /**
     * Type under which usageRecord writes; recordByType uses the caller's type instead.
     */
    private String mUsageType;

    /**
     * These switches are static and start true; init() leaves them as they are, so a value set
     * before the first getInstance() call holds.
     */
    private static boolean sUsageLogEnable = true;

    /**
     * Read only by the two firebaseRecord methods; the UsageRecorder and AppsFlyer paths ignore
     * it.
     */
    private static boolean sFirebaseLogEnable = true;

    private static boolean sAppsFlyerLogEnable = true;

    /**
     * Created lazily inside the synchronized getInstance, so only one instance is built even with
     * concurrent first calls.
     */
    private static UsageDataCollector sIns;

    private UsageDataCollector() {
        init();
    }

    public synchronized static UsageDataCollector getInstance() {
        if (sIns == null) {
            sIns = new UsageDataCollector();
        }
        return sIns;
    }

    @Override
    public void init() {
        // A null usage type falls back to the package name with dots replaced, e.g.
        // "com.example.app" becomes "com_example_app", with no leading underscore, unlike
        // UsageConst.BASE_EXT.
        mUsageType = bbase.account().getUsage().getUsage_type();
        if (mUsageType == null) {
            mUsageType = bbase.app().getPackageName().replace(".", "_");
        }
        bbase.log("UsageType : " + mUsageType);

        // UsageAssist ignores this context and reads bbase.app() on each call; calling init again
        // builds a fresh assist and initializes UsageRecorder again.
        UsageAssist assist = new UsageAssist(bbase.app().getApplicationContext());
        UsageRecorder.initialize(assist);
    }

    public static void setFirebaseLogEnable(boolean enable) {
        sFirebaseLogEnable = enable;
    }

    public static void setAppsFlyerLogEnable(boolean enable) {
        sAppsFlyerLogEnable = enable;
    }

    public static void setUsageLogEnable(boolean enable) {
        sUsageLogEnable = enable;
    }

    /**
     * Primitive overloads only convert with String.valueOf, e.g. true becomes "true" and 2.5
     * becomes "2.5", then use the String path.
     */
    public void record(String event, boolean value) {
        record(event, String.valueOf(value));
    }

    public void record(String event, int value) {
        record(event, String.valueOf(value));
    }

    public void record(String event, long value) {
        record(event, String.valueOf(value));
    }

    public void record(String event, float value) {
        record(event, String.valueOf(value));
    }

    public void record(String event, double value) {
        record(event, String.valueOf(value));
    }

    /**
     * The three sinks run in this order with no catch, so an exception from an earlier one skips
     * the later ones.
     */
    public void record(String event, String value) {
        usageRecord(event, value);
        firebaseRecord(event, value);
        appsFlyerRecord(event, value);
    }

    /**
     * usageRecord adds the common fields to this same map before Firebase and AppsFlyer get it, so
     * when usage logging is on those sinks also see b_token, record_uuid and the rest, and the
     * caller's map is left changed.
     */
    public void record(String event, Map params) {
        usageRecord(event, params);
        firebaseRecord(event, params);
        appsFlyerRecord(event, params);
    }

    public void recordByType(String type, String event, boolean value) {
        recordByType(type, event, String.valueOf(value));
    }

    public void recordByType(String type, String event, int value) {
        recordByType(type, event, String.valueOf(value));
    }

    public void recordByType(String type, String event, long value) {
        recordByType(type, event, String.valueOf(value));
    }

    public void recordByType(String type, String event, float value) {
        recordByType(type, event, String.valueOf(value));
    }

    public void recordByType(String type, String event, double value) {
        recordByType(type, event, String.valueOf(value));
    }

    /**
     * By-type events reach only UsageRecorder, never Firebase or AppsFlyer, and any exception is
     * caught and printed here; the value goes under "single_key" rather than "record".
     */
    public void recordByType(String type, String event, String value) {
        try {
            usageRecordByType(type, event, value);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void recordByType(String type, String event, Map params) {
        try {
            usageRecordByType(type, event, params);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void recordNoFireBase(String event, int value) {
        recordNoFireBase(event, String.valueOf(value));
    }

    public void recordNoFireBase(String event, long value) {
        recordNoFireBase(event, String.valueOf(value));
    }

    public void recordNoFireBase(String event, float value) {
        recordNoFireBase(event, String.valueOf(value));
    }

    public void recordNoFireBase(String event, double value) {
        recordNoFireBase(event, String.valueOf(value));
    }

    public void recordNoFireBase(String event, boolean value) {
        recordNoFireBase(event, String.valueOf(value));
    }

    /**
     * Despite the name this skips AppsFlyer as well as Firebase; only UsageRecorder gets the
     * event.
     */
    public void recordNoFireBase(String event, String value) {
        usageRecord(event, value);
    }

    public void recordNoFireBase(String event, Map params) {
        usageRecord(event, params);
    }

    /**
     * UsageRecorder gets the full map, while Firebase gets the event with the space appended and
     * AppsFlyer the bare event, both with value "1"; e.g. "/B/AD_CLICK" with adspace "4" goes to
     * Firebase as "/B/AD_CLICK_4". The usageRecord call sits outside the try, so its exceptions
     * still propagate.
     */
    public void recordForRainbow(String event, Map params) {
        usageRecord(event, params);
        try {
            Object adSpace = params.get("adspace");
            // A missing "adspace" entry makes adSpace null, and string concatenation turns it into
            // the suffix "_null".
            String firebaseEvent = event + "_" + adSpace;
            firebaseRecord(firebaseEvent, "1");
            appsFlyerRecord(event, "1");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void usageRecord(String event, Map params) {
        if (sUsageLogEnable) {
            putAdditionalValue(params);
            UsageRecorder.record(mUsageType, event, params);
            bbase.log("UsageDataCollector", "usageRecord: " + event + " " + params);
        }
    }

    private void usageRecordByType(String type, String event, String value) {
        if (sUsageLogEnable) {
            Map m = new HashMap();
            putAdditionalValue(m, "single_key", value);
            UsageRecorder.record(type, event, m);
            bbase.log("UsageDataCollector", "usageRecordByType: " + type + " " + event + " " + m);
        }
    }

    private void usageRecordByType(String type, String event, Map params) {
        if (sUsageLogEnable) {
            putAdditionalValue(params);
            UsageRecorder.record(type, event, params);
            bbase.log("UsageDataCollector", "usageRecordByType: " + type + " " + event + " " + params);
        }
    }

    /**
     * @param value the event value that will be added to the record as "record" attr when not null
     */
    private void usageRecord(String event, String value) {
        if (sUsageLogEnable) {
            Map m = new HashMap();
            putAdditionalValue(m, "record", value);
            UsageRecorder.record(mUsageType, event, m);
            bbase.log("UsageDataCollector", "usageRecord: " + event + " " + m);
        }
    }

    private void putAdditionalValue(Map params) {
        putAdditionalValue(params, null, null);
    }

    /**
     * Writes into the given map, overwriting any entry with the same name, so a caller's own
     * "app_name" or "record_uuid" is replaced; key and value are added only when both are
     * non-null.
     */
    private void putAdditionalValue(Map params, String key, String value) {
        if (!TextUtils.isEmpty(bbase.appsflyer().getAfUrl())) {
            params.put("af_url", bbase.appsflyer().getAfUrl());
        }
        params.put("b_token", bbase.getToken());
        if (key != null && value != null) {
            params.put(key, value);
        }
        params.put("app_sid", bbase.tracer().getAppSessionId());
        params.put("page_sid", bbase.tracer().getPageSessionId());
        params.put("app_version", Utils.getVersionCode(bbase.app()) + "");
        params.put("build_type", bbase.isDebug() ? "debug" : "release");
        params.put("app_name", bbase.account().getPkg());
        params.put("os_version", Build.VERSION.SDK_INT + "");
        // A fresh random UUID per call, so two otherwise identical events still differ in
        // record_uuid.
        params.put("record_uuid", UUID.randomUUID().toString());
    }

    public void firebaseRecord(String event, String value) {
        if (sFirebaseLogEnable) {
            FBUsageCollector.getInstance(bbase.app()).record(event, value);
        }
    }

    public void firebaseRecord(String event, Map params) {
        if (sFirebaseLogEnable) {
            FBUsageCollector.getInstance(bbase.app()).record(event, params);
        }
    }

    /**
     * Wraps the value under "record" even when it is null, since HashMap accepts null values;
     * record(event) therefore sends AppsFlyer a map holding record=null.
     */
    public void appsFlyerRecord(String event, String value) {
        if (sAppsFlyerLogEnable) {
            Map valuesMap = new HashMap();
            valuesMap.put("record", value);
            appsFlyerRecord(event, valuesMap);
        }
    }

    public void appsFlyerRecord(String event, Map params) {
        if (sAppsFlyerLogEnable) {
            bbase.log("UsageDataCollector", "appsFlyerRecord: " + event + " " + params);
            AppsFlyerLib.getInstance().trackEvent(bbase.app(), event, params);
        }
    }

    public void send() {
        UsageRecorder.send(true);
    }

    @Override
    public void doTest() {
        // Records "/B/TEST" with a null value through every enabled sink, then calls send.
        record(UsageConst.BASE_USAGE + "TEST");
        send();
    }

    /**
     * Records the daily active event, once a day.
     */
    @Override
    public void openActiveRecord() {
        openRdauActiveRecord(UsageConst.USER_ACTIVE);
    }

    @Override
    public void openRdauActiveRecord(String event) {
        // Uses the preference key "usage_once_active_" plus the event, e.g.
        // "usage_once_active_/B/USER_ACTIVE", so each event name has its own daily gate.
        if (onceToday("active_" + event)) {
            record(event);
        }
    }

    @Override
    public void record(String event) {
        record(event, (String) null);
    }

    @Override
    public void recordForFirebase(String event, String key) {
        // The parameter named key is passed on as the Firebase value.
        firebaseRecord(event, key);
    }

    @Override
    public void recordFroFirebase(String event) {
        recordForFirebase(event, null);
    }

    @Override
    public void recordForAppsflyer(String event) {
        // The cast selects the String overload, so AppsFlyer gets a map holding record=null.
        appsFlyerRecord(event, (String) null);
    }

    @Override
    public void recordForAppsflyer(String event, Map map) {
        appsFlyerRecord(event, map);
    }

    @Override
    public void recordADShown(int space) {
        recordADShown(space, null);
    }

    @Override
    public void recordADClose(int space) {
        recordADClose(space, null);
    }

    @Override
    public void recordADClick(int space) {
        recordADClick(space, null);
    }

    @Override
    public void recordADShouldShow(int space) {
        recordADShouldShow(space, null);
    }

    @Override
    public void recordADShownUnique(int space) {
        recordADShownUnique(space, null);
    }

    @Override
    public void recordADShouldShowUnique(int space) {
        recordADShouldShowUnique(space, null);
    }

    @Override
    public void recordADLoadFail(int space) {
        recordADLoadFail(space, null);
    }

    @Override
    public void recordADFeaturePv(int space) {
        recordADFeaturePv(space, null);
    }

    @Override
    public void recordADShown(int space, Map map) {
        recordAD("AD_SHOWN", space, map);
    }

    @Override
    public void recordADClose(int space, Map map) {
        recordAD("AD_CLOSE", space, map);
    }

    @Override
    public void recordADClick(int space, Map map) {
        recordAD("AD_CLICK", space, map);
    }

    @Override
    public void recordADShouldShow(int space, Map map) {
        recordAD("AD_SHOULD_SHOW", space, map);
    }

    @Override
    public void recordADShownUnique(int space, Map map) {
        // Gated per space and per day: calling this twice for space 3 on one day records
        // AD_SHOWN_UNIQUE once, while a different space has its own key.
        if (onceToday("ad_shown_" + space)) {
            recordAD("AD_SHOWN_UNIQUE", space, map);
        }
    }

    @Override
    public void recordADShouldShowUnique(int space, Map map) {
        if (onceToday("ad_should_show_" + space)) {
            recordAD("AD_SHOULD_SHOW_UNIQUE", space, map);
        }
    }

    @Override
    public void recordADLoadFail(int space, Map map) {
        recordAD("AD_LOAD_FAIL", space, map);
    }

    @Override
    public void recordADFeaturePv(int space, Map map) {
        recordAD("AD_FEATURE_PV", space, map);
    }

    /**
     * An ad event carries its ad space under "adspace", which recordForRainbow also hands on to
     * Firebase as part of the event name.
     */
    private void recordAD(String name, int space, Map map) {
        // A caller-supplied map is written into directly, so after the call it holds "adspace"
        // and, when usage logging is on, the common fields.
        Map params = map == null ? new HashMap() : map;
        params.put("adspace", String.valueOf(space));
        recordForRainbow(UsageConst.BASE_USAGE + name, params);
    }

    /**
     * True the first time this key is asked on a calendar day.
     */
    private boolean onceToday(String key) {
        // Today is formatted as yyyyMMdd; the stored string is replaced whenever it differs, so
        // each key holds one day and the first call on a new day returns true.
        String today = Utils.transferLongToDate("yyyyMMdd", System.currentTimeMillis());
        SharePreUtils prefs = SharePreUtils.getInstance(bbase.app());
        // A key never stored reads as null, which never equals today, so the first call ever
        // returns true.
        if (today.equals(prefs.getString("usage_once_" + key, null))) {
            return false;
        }
        prefs.putString("usage_once_" + key, today);
        return true;
    }
}
