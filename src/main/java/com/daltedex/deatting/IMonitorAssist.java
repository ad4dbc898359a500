package com.daltedex.deatting;

import java.util.Map;

/**
 * Where the monitor reports each new endpoint (e.g. UsageRecorder::record).
 */
public interface IMonitorAssist {

    void record(String module, String interfaceName, Map<String, Object> params);
}
