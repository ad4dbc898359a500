package com.daltedex.deatting.protocol;

/**
 * Socket kinds the native monitor reports, by their native values.
 */
public enum SocketType {
    UNKNOWN(0, "unknown"), TCP(1, "tcp"), UDP(2, "udp");

    private final int mValue;
    private final String mName;

    SocketType(int value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * A value not listed here maps to UNKNOWN instead of failing.
     */
    public static SocketType fromValue(int value) {
        for (SocketType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getName() {
        return mName;
    }
}
