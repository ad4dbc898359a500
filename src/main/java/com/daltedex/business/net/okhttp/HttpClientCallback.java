package com.daltedex.business.net.okhttp;

/**
 * Hears the answer to an HttpClient request: its status and body, or the error.
 */
public interface HttpClientCallback {

    /**
     * A bad URL or a failed call; onResponse is not called then.
     */
    void onError(Exception e);

    void onResponse(int code, String response);
}
