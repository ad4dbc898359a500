package com.twitter.sdk.android.core;

/**
 * Plain stand-in for Twitter Kit's logger: the lowest android.util.Log level it writes.
 */
public class DefaultLogger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
