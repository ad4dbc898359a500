package com.daltedex.business.anticheat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Proxy;
import android.os.Build;

import com.daltedex.business.bbase;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AntiCheatHelper {

    private static final float THRESHOLD_MOVE = 1f;
    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;

    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;
    private boolean isMoveInSection;

    private static AntiCheatHelper mHelper;

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            Sensor sensor = sensorEvent.sensor;
            if (sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }

            // Wall-clock time drives the 100 ms throttle. Samples that arrive sooner are dropped
            // and do not update the last x, y and z values.
            long currentUpdateTime = System.currentTimeMillis();
            long timeInterval = currentUpdateTime - lastUpdateTime;
            if (timeInterval < 100) {
                return;
            }
            lastUpdateTime = currentUpdateTime;

            // 获取x，y，z坐标
            float[] values = sensorEvent.values;
            float currentX = values[0];
            float currentY = values[1];
            float currentZ = values[2];
            // The first sample is measured against zero starting values, so it can trip the
            // threshold by itself.
            float diffX = currentX - lastX;
            float diffY = currentY - lastY;
            float diffZ = currentZ - lastZ;
            lastX = currentX;
            lastY = currentY;
            lastZ = currentZ;

            // This is the speed of change of the acceleration vector, scaled by 100 per
            // millisecond. For example, a change of 0.5 over 100 ms gives 0.5 / 100 * 100 = 0.5,
            // which is below the threshold.
            double speed = Math.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ) / timeInterval * 100;
            if (speed >= THRESHOLD_MOVE) {
                bbase.logv("AntiCheatHelper", "onSensorChanged: Filter" + speed);
                // The flag latches and stays true until resetMoveState() is called.
                isMoveInSection = true;
            } else {
                bbase.logv("AntiCheatHelper", "onSensorChanged: All" + speed);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public static AntiCheatHelper get() {
        if (mHelper == null) {
            synchronized (AntiCheatHelper.class) {
                if (mHelper == null) {
                    mHelper = new AntiCheatHelper();
                }
            }
        }
        return mHelper;
    }

    private AntiCheatHelper() {
    }

    /**
     * Each call registers the sensor listener again and also registers a new battery receiver.
     */
    public void init() {
        registerSensorEventListener();
        registerBatteryReceiver();
    }

    public void resetMoveState() {
        isMoveInSection = false;
    }

    public boolean isMoveInSection() {
        return isMoveInSection;
    }

    public void registerSensorEventListener() {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) bbase.app().getSystemService(Context.SENSOR_SERVICE);
        }
        if (mSensorManager != null) {
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(mSensorEventListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterSensorEventListener() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener, mAccelerometerSensor);
        }
    }

    private void registerBatteryReceiver() {
        BBaseBatteryReceiver batteryLevelReceiver = new BBaseBatteryReceiver();
        IntentFilter batteryLevelFilter = new IntentFilter();
        batteryLevelFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        bbase.app().registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    /**
     * Returns -1 below API 23, when there is no active network, or when a lookup throws.
     */
    public static long getLinkDownstreamBandwidthKbps() {
        ConnectivityManager connectivityManager = (ConnectivityManager) bbase.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Network currentNetwork = connectivityManager.getActiveNetwork();
                    if (currentNetwork != null) {
                        return connectivityManager.getNetworkCapabilities(currentNetwork).getLinkDownstreamBandwidthKbps();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return -1;
    }

    /**
     * The result takes the form "host:port", which for an unset proxy is "null:-1".
     */
    public static String getProxy() {
        return Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort();
    }

}
