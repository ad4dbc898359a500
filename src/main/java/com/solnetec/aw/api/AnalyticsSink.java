package com.solnetec.aw.api;

import java.util.Map;

/**
 * The host's analytics, which the app wall's events go to.
 */
public interface AnalyticsSink {

    /**
     * The payload as one string; the next overload takes key-value pairs.
     */
    void record(String event, String payload);

    void record(String event, Map<String, Object> payload);

    void logWarning(Exception e);
}
