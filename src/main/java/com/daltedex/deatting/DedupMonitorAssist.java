/*
 * Drops connection reports already seen and forwards the rest to the wrapped IMonitorAssist.
 * Reports are keyed by ip:port:domain in a static access-ordered LinkedHashMap that keeps the 20
 * most recently used keys. A report counts as a duplicate only when its key is cached with the
 * same socket and app protocol.
 */
package com.daltedex.deatting;

import java.util.LinkedHashMap;
import java.util.Map;

public class DedupMonitorAssist implements IMonitorAssist {

    private static int MAX_CACHE_SIZE = 20;
    /**
     * Access order plus removeEldestEntry make this an LRU cache: a lookup moves the key to the
     * newest end, and the 21st distinct key evicts the least recently used one.
     */
    private static Map<String, ProtocolPair> recentRecords = new LinkedHashMap<String, ProtocolPair>(
            MAX_CACHE_SIZE / 2, .5f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ProtocolPair> eldest) {
            return size() > MAX_CACHE_SIZE;
        }
    };
    private IMonitorAssist next;

    public DedupMonitorAssist(IMonitorAssist next) {
        this.next = next;
    }

    private static boolean isDuplicate(String targetIP, int targetPort, String targetDomain,
                                       String socketProtocol, String appProtocol) {
        String key = targetIP + ":" + targetPort + ":" + (targetDomain != null ? targetDomain : "");
        ProtocolPair pair = recentRecords.get(key);
        if (pair != null && pair.socketProtocol.equals(socketProtocol) && pair.appProtocol.equals(appProtocol)) {
            return true;
        } else {
            // A new or changed protocol pair replaces the cached one, so protocols that alternate
            // on one key are forwarded every time.
            pair = new ProtocolPair(socketProtocol, appProtocol);
            recentRecords.put(key, pair);
            return false;
        }
    }

    @Override
    public void record(String module, String interfaceName, Map<String, Object> params) {
        // The port is read as an Integer, so the map must hold it boxed, as Deatting does.
        if (!isDuplicate((String) params.get(MonitorKeys.KEY_TARGET_IP),
                (Integer) params.get(MonitorKeys.KEY_TARGET_PORT), (String) params.get(MonitorKeys.KEY_TARGET_DOMAIN),
                (String) params.get(MonitorKeys.KEY_SOCKET_PROTOCOL), (String) params.get(MonitorKeys.KEY_APP_PROTOCOL))) {
            if (next != null) {
                next.record(module, interfaceName, params);
            }
        }
    }

    static class ProtocolPair {
        private String socketProtocol;
        private String appProtocol;

        ProtocolPair(String socketProtocol, String appProtocol) {
            this.socketProtocol = socketProtocol;
            this.appProtocol = appProtocol;
        }
    }
}
