package com.daltedex.business.net.okhttp;

import okhttp3.OkHttpClient;

/**
 * The SDK's shared OkHttp client.
 */
public class HttpClient {

    private static final HttpClient sInstance = new HttpClient();

    private final OkHttpClient mClient = new OkHttpClient();

    public static HttpClient getInstance() {
        return sInstance;
    }

    public OkHttpClient getClient() {
        return mClient;
    }
}
