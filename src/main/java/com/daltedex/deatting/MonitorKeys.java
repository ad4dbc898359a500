/*
 * Parameter names shared by Deatting, which fills the report map, and DedupMonitorAssist, which
 * reads it back by the same keys.
 */
package com.daltedex.deatting;

public class MonitorKeys {

    /**
     * Key words for data report.
     */
    public static final String KEY_SOCKET_PROTOCOL = "socketProtocol";
    public static final String KEY_APP_PROTOCOL = "appProtocol";
    public static final String KEY_TARGET_IP = "targetIP";
    public static final String KEY_TARGET_PORT = "targetPort";
    public static final String KEY_TARGET_DOMAIN = "targetDomain";

}
