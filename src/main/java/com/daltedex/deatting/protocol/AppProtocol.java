package com.daltedex.deatting.protocol;

/**
 * Application protocols the native monitor reports, by their native values.
 */
public enum AppProtocol {
    UNKNOWN(0, "unknown"), HTTP(1, "http"), HTTPS(2, "https"), DNS(3, "dns");

    private final int mValue;
    private final String mName;

    AppProtocol(int value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * Any value not listed here, such as one the native side adds later, maps to UNKNOWN instead
     * of throwing.
     */
    public static AppProtocol fromValue(int value) {
        for (AppProtocol protocol : values()) {
            if (protocol.mValue == value) {
                return protocol;
            }
        }
        return UNKNOWN;
    }

    public String getName() {
        return mName;
    }
}
