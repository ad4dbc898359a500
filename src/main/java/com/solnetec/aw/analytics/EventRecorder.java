/*
 * Forwards analytics events and warnings to whatever sink is set on AppWallSdk.analyticsSink,
 * through a lazily created single instance. Each call reads that field at call time, so a sink
 * installed or replaced later applies to later calls. Calls made while the field is null are
 * dropped without error.
 */
package com.solnetec.aw.analytics;

import com.solnetec.aw.AppWallSdk;
import com.solnetec.aw.api.AnalyticsSink;

import java.util.Map;

/**
 * 数据统计
 */
public class EventRecorder implements AnalyticsSink {

    private static EventRecorder instance;

    private EventRecorder() {

    }

    public static EventRecorder getInstance() {

        if (instance == null) {
            synchronized (EventRecorder.class) {
                if (instance == null) {
                    instance = new EventRecorder();
                }
            }
        }
        return instance;
    }

    @Override
    public void record(String event, String payload) {
        if (AppWallSdk.analyticsSink != null) {
            AppWallSdk.analyticsSink.record(event, payload);
        }
    }

    @Override
    public void record(String event, Map<String, Object> payload) {
        if (AppWallSdk.analyticsSink != null) {
            AppWallSdk.analyticsSink.record(event, payload);
        }
    }

    @Override
    public void logWarning(Exception e) {
        if (AppWallSdk.analyticsSink != null) {
            AppWallSdk.analyticsSink.logWarning(e);
        }
    }
}
