/*
 * Sets up the app process, and only the main process runs any setup. There it opens the greenDAO
 * database, initializes bbase, the share kits and the Deatting monitor, then records first-launch
 * and CPU events and starts or stops the filter from stored preferences. initDatabase fills the
 * database fields. getDaoSession retries that setup lazily, while getDatabase does not. The
 * preference keys "filter_first_launch" and "cpu_arch" make their usage events fire only while the
 * key is still absent.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.application;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.colibrow.daltedex.monitorcompat2.MonitorCompat;
import com.daltedex.business.anticheat.AntiCheatCollector;
import com.daltedex.business.base.BBaseDaemonApplication;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;
import com.daltedex.colibrow.sharekits.ShareInitHelper;
import com.daltedex.colibrow.sharekits.ShareInst;
import com.daltedex.colibrow.sharekits.record.IDataCollect;
import com.daltedex.deatting.Deatting;
import com.daltedex.usage.UsageRecorder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelvalix.dimmer.nightfilter.nightmode.core.AppConfig;
import com.pelvalix.dimmer.nightfilter.nightmode.db.DaoMaster;
import com.pelvalix.dimmer.nightfilter.nightmode.db.DaoSession;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DensityUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.squareup.leakcanary.LeakCanary;

import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends BBaseDaemonApplication {

    /**
     * These database handles stay null until initDatabase succeeds, and a failure there leaves
     * them null or only partly set.
     */
    public DaoMaster.DevOpenHelper devOpenHelper;
    public DaoMaster daoMaster;
    public DaoSession daoSession;
    public SQLiteDatabase database;

    private SharePreUtils sharePreUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application class is created in every process of the app, so only the process whose
        // name equals the package name runs initComponents. A null process name skips it too.
        String processName = Utils.getProcessName(this, android.os.Process.myPid());
        String packageName = getPackageName();
        if (processName != null && processName.equals(packageName)) {
            initComponents();
        }
    }

    private void initComponents() {
        DensityUtils.init();
        LeakCanary.install(this);
        initDatabase();
        initBBase();

        initShareKits();

        sharePreUtils = SharePreUtils.getInstance();

        // A missing key reads as 0, so this branch runs only while no first-launch time is stored.
        // The two stored times come from separate clock reads and can differ slightly.
        long firstLaunchTime = sharePreUtils.getLong("filter_first_launch", 0);
        if (firstLaunchTime == 0) {
            sharePreUtils.putLong("open_screen_time", System.currentTimeMillis());
            sharePreUtils.putLong("filter_first_launch", System.currentTimeMillis());

            Map<String, Object> params = new HashMap<>();
            params.put("time", Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
            bbase.usage().record("filter_first_open", params);
        }

        // The stored "alive" flag restores the filter's last on/off state at process start. When
        // the flag is absent it defaults to false, so the filter is stopped.
        if (sharePreUtils.getBoolean("alive", false)) {
            FilterController.startFilterWithSettings(this);
        } else {
            FilterController.stopFilter(this);
        }

        recordCpuArch();

        /**
         * add deatting monitor
         */
        Deatting.initialize(this, UsageRecorder::record);
        Deatting.startAutoMonitor();
    }

    private void initShareKits() {
        //init share
        ShareInitHelper.getInstance().initialFacebookDependency(this);
        ShareInitHelper.getInstance().initialTwitterDependency(this);

        // Every typed putData call from the share kit goes to the same bbase usage recorder, with
        // one overload per value type.
        ShareInst.get().setDataCollect(new IDataCollect() {
            @Override
            public void putData(String key, boolean data) {
                bbase.usage().record(key, data);
            }

            @Override
            public void putData(String key, String data) {
                bbase.usage().record(key, data);
            }

            @Override
            public void putData(String key, int data) {
                bbase.usage().record(key, data);
            }

            @Override
            public void putData(String key, Map data) {
                bbase.usage().record(key, data);
            }
        });
    }

    private void recordCpuArch() {
        String cpuArch = SharePreUtils.getInstance().getString("cpu_arch", null);
        // The ABI is recorded only when no value is stored. An empty ABI is stored as the text
        // "null", so the key is non-null on later launches and the ABI is not reported again.
        if (cpuArch == null) {
            String abi = Build.CPU_ABI;
            if (TextUtils.isEmpty(abi)) {
                abi = "null";
            }
            bbase.usage().record("cpu_architecture", abi);
            SharePreUtils.getInstance().putString("cpu_arch", abi);
        }
    }

    public void initBBase() {
        bbase.Ext.initBBaseApp(this, new AppConfig());
        bbase.Ext.initBBaseWidgets();
        bbase.appwall().init();

        // The collector gets "0" while the filter is alive and "1" otherwise, evaluated each time
        // it asks.
        AntiCheatCollector.setCollectAssist(() -> {
            return FilterController.isAlive() ? "0" : "1";
        });

        MonitorCompat.getInstance().setDebugMode(false);

    }

    // DB 初始化方法
    private void initDatabase() {
        // Any exception is printed and swallowed, which leaves the later fields null.
        // getDaoSession tries this again on its next call.
        try {
            devOpenHelper = new DaoMaster.DevOpenHelper(this, "filter", null);
            database = devOpenHelper.getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public DaoSession getDaoSession() {
        // This retries setup lazily, so a caller can still get null if setup fails again.
        if (daoSession == null) {
            initDatabase();
        }
        return daoSession;
    }

    /**
     * No retry happens here, so this is null if setup failed. Calling getDaoSession first gives
     * setup another chance.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public String getApplicationId() {
        return "com.pelvalix.dimmer.nightfilter.nightmode";
    }
}
