/*
 * Bridges a native socket monitor to an IMonitorAssist reporter. The static initializer loads the
 * "deatting" library and calls native_init before any other member can run; initialize then stores
 * the context, the package name and a DedupMonitorAssist wrapper. startMonitor and stopMonitor
 * switch native monitoring, and monitorOn prevents a double start or stop. syncAutoTrigger
 * reconciles that flag with the server switch read through MonitorConfig. Native code reports each
 * connection through postFromNative, which hands a parameter map to the reporter on the main
 * thread.
 */
package com.daltedex.deatting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daltedex.deatting.protocol.AppProtocol;
import com.daltedex.deatting.protocol.SocketType;

import java.util.HashMap;

public class Deatting {

    public static final String TAG = "Deatting";

    /**
     * Caches only a positive support test. While it is false, native_testSupport is asked again on
     * each start.
     */
    private static boolean supported;
    private static boolean monitorOn;

    /**
     * Reports are posted here, so the reporter chain, including the deduplication cache, runs on
     * the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static String packageName;


    /**
     * Gates every log call made under sDebug in this class. Calling startMonitor off the main
     * thread throws regardless of this flag.
     */
    public static boolean sDebug = false;

    private static final String SECURITY_MONITOR_MODULE = "security_monitor";
    private static final String PATH_CONNECT_INFO_MODULE = "path_connect_info";

    private static IMonitorAssist monitorAssist;

    private static MonitorConfig monitorConfig = new MonitorConfig();

    private static AutoTriggerTimer autoTriggerTimer = new AutoTriggerTimer();


    @SuppressLint("StaticFieldLeak")
    private static Context appContext;


    static {
        System.loadLibrary("deatting");
        native_init();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceKey = manufacturer + model;
        Log.i(TAG, "MANUFACTURER:" + Build.MANUFACTURER);
        Log.i(TAG, "MODEL:" + Build.MODEL);
        Log.i(TAG, "deviceKey:" + deviceKey);
    }

    private static native void native_init();

    static void syncAutoTrigger() {
        boolean open = isServerSwitchOn();
        if (sDebug) {
            Log.d(TAG, "auto trigger monitor status is " + open);
        }
        // Acts only on a change, so a switch that already matches monitorOn does nothing.
        // startMonitor still requires the main thread, so this must run there when the switch
        // opens.
        if (open != monitorOn) {
            if (open) {
                startMonitor();
            } else {
                stopMonitor();
            }
        }
    }

    private static boolean checkSupport() {
        if (!supported && !native_testSupport()) {
            if (sDebug) {
                Log.d(TAG, "checkSupport false");
            }
            return false;
        }
        if (sDebug) {
            Log.d(TAG, "checkSupport true");
        }
        supported = true;
        return true;
    }

    private Deatting() {
    }

    // This method will be called from native code.
    private static void postFromNative(int _socketType, int _appProtocol, String ipStr, int port, String domain) {
        if (sDebug) {
            Log.v(TAG, "postFromNative socketType:" + _socketType + ", protocolType:" + _appProtocol + ", ip:" + ipStr + ", port:" + port + ", domain:" + domain);
        }
        //空指针特判掉
        if (ipStr == null) {
            return;
        }

        // The numeric socket and protocol codes from native code are converted to names before
        // reporting.
        final String socketProtocol = SocketType.fromValue(_socketType).getName();
        final String appProtocol = AppProtocol.fromValue(_appProtocol).getName();
        // Reports that arrive before initialize are dropped, because monitorAssist is still null.
        if (monitorAssist != null) {
            final HashMap<String, Object> params = new HashMap<>();
            params.put(MonitorKeys.KEY_SOCKET_PROTOCOL, socketProtocol);
            params.put(MonitorKeys.KEY_APP_PROTOCOL, appProtocol);
            params.put(MonitorKeys.KEY_TARGET_IP, ipStr);
            params.put(MonitorKeys.KEY_TARGET_PORT, port);
            params.put(MonitorKeys.KEY_TARGET_DOMAIN, domain);
            // The map is built on the native caller's thread and only handed over, so record runs
            // on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    monitorAssist.record(SECURITY_MONITOR_MODULE, PATH_CONNECT_INFO_MODULE, params);
                }
            });
        }
    }


    /**
     * Must come before startMonitor so that packageName is set for the socket name. Calling it
     * again replaces the reporter chain, but the deduplication cache is static and is kept.
     */
    public static void initialize(Context context, IMonitorAssist _monitorAssist) {
        appContext = context.getApplicationContext();

        packageName = context.getPackageName();

        monitorAssist = new DedupMonitorAssist(_monitorAssist);

        monitorConfig.refreshDiversion();

    }

    /**
     * Deatting支持手动开关，支持自动开关（默认关）
     * @return false if missing from cloud
     */
    public static boolean isServerSwitchOn() {
        monitorConfig.refreshDiversion();
        return monitorConfig.isMonitorEnabled();
    }

    public static void setAutoTriggerTimeInterval(long ms) {
        autoTriggerTimer.setInterval(ms);
    }

    /**
     * Starts the timer, then applies the current server switch immediately.
     */
    public static void startAutoMonitor() {
        autoTriggerTimer.start();
        syncAutoTrigger();
    }

    /**
     * Stops monitoring even when it was started by hand with startMonitor.
     */
    public static void stopAutoMonitor() {
        autoTriggerTimer.stop();
        stopMonitor();
    }

    /**
     * Call this interface to start monitor.
     */
    public static void startMonitor() {
        // The thread check comes first, so a call off the main thread throws even when the device
        // is unsupported or monitoring is already on.
        boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
        if (sDebug) {
            Log.d(TAG, "is main thread:" + isMainThread);
        }
        if (!isMainThread) {
            throw new RuntimeException("startMonitor must be called in main thread!");
        }
        if (!checkSupport()) {
            return;
        }
        if (!monitorOn) {
            monitorOn = true;
            // The local socket name is the package name plus a fixed suffix, e.g.
            // com.example.app.deatting.local.socket.address.
            native_startMonitor(packageName + ".deatting.local.socket.address");
            if (sDebug) Log.i(TAG, "Security Monitor started");
        } else {
            if (sDebug) Log.i(TAG, "Monitor has been open");
        }
    }

    /**
     * Call this interface to stop monitor.
     */
    public static void stopMonitor() {
        // Unlike startMonitor, there is no thread check or support test here. It acts only when
        // monitorOn is set.
        if (monitorOn) {
            monitorOn = false;
            native_stopMonitor();
            if (sDebug) Log.i(TAG, "Security Monitor stoped");
        } else {
            if (sDebug) Log.i(TAG, "Monitor has been closed");
        }
    }

    private static native boolean native_testSupport();

    private static native void native_startMonitor(String _name);

    private static native void native_stopMonitor();


}
