package daltedex.bbase.daemon.mars;

/**
 * Replacement for the maker's keep-alive library: which service and receiver run in each of the
 * two watching processes (the persistent one and its assistant), and an optional job service.
 */
public class DaemonConfigurations {

    public final DaemonConfiguration PERSISTENT_CONFIG;
    public final DaemonConfiguration DAEMON_ASSISTANT_CONFIG;
    public final DaemonConfiguration JOB_CONFIG;
    public final DaemonListener LISTENER;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
                                DaemonListener listener) {
        this(persistentConfig, daemonAssistantConfig, null, listener);
    }

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
                                DaemonConfiguration jobConfig, DaemonListener listener) {
        PERSISTENT_CONFIG = persistentConfig;
        DAEMON_ASSISTANT_CONFIG = daemonAssistantConfig;
        JOB_CONFIG = jobConfig;
        LISTENER = listener;
    }

    /**
     * A process name with the service (and receiver, if any) that run in it.
     */
    public static class DaemonConfiguration {

        public final String PROCESS_NAME;
        public final String SERVICE_NAME;
        public final String RECEIVER_NAME;

        public DaemonConfiguration(String processName, String serviceName) {
            this(processName, serviceName, null);
        }

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            PROCESS_NAME = processName;
            SERVICE_NAME = serviceName;
            RECEIVER_NAME = receiverName;
        }
    }

    /**
     * Told when a watching process has started and woken its peer.
     */
    public interface DaemonListener {

        void onWatchStart(String processName);
    }
}
