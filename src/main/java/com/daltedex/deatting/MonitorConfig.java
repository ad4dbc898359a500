/*
 * Reads the security monitor's on/off switch from EzalterClient under the div_security_monitor
 * diversion.
 */
package com.daltedex.deatting;

import com.daltedex.ezalter.EzalterClient;

import java.util.ArrayList;

public class MonitorConfig {

    /**
     * Key words for EZalter.
     */
    private static final String DIVERSION_NAME = "div_security_monitor";
    private static final String STATUS_KEY = "security_monitor_status";
    private static final String STATUS_OPEN = "open";
    private static final String STATUS_CLOSE = "close";


    public boolean isMonitorEnabled() {
        // An absent key falls back to "close". Only the exact string "open" enables monitoring, so
        // "Open" or "1" counts as off.
        String status = EzalterClient.getInstance().getParamValue(STATUS_KEY, STATUS_CLOSE);
        return status.equals(STATUS_OPEN);
    }

    public void refreshDiversion() {
        ArrayList<String> divName = new ArrayList<>();
        divName.add(DIVERSION_NAME);
        EzalterClient.getInstance().triggerDiversion(divName);
    }
}
