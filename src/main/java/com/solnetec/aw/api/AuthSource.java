package com.solnetec.aw.api;

/**
 * Where the app wall fetches its config: the backend's host and the device's auth token.
 */
public interface AuthSource {

    String getServerUrl();

    String getToken();
}
