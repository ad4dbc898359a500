package com.twitter.sdk.android.core;

/**
 * Plain stand-in for Twitter Kit's entry point (a sign-in service, not served by any registry):
 * it keeps the config it is started with.
 */
public class Twitter {

    private static volatile TwitterConfig sConfig;

    public static void initialize(TwitterConfig config) {
        sConfig = config;
    }
}
