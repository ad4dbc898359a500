/*
 * Exposes the server URL and token held by AppWallSdk.authSource through a lazily created single
 * instance, and returns null for both while that source is unset. ProductLoader treats a null or
 * empty value as a reason to skip the network fetch.
 */
package com.solnetec.aw.auth;

import com.solnetec.aw.AppWallSdk;
import com.solnetec.aw.api.AuthSource;

public class AuthProvider implements AuthSource{
    private static AuthProvider instance;

    private AuthProvider() {

    }


    public static AuthProvider getInstance() {
        if (instance == null) {
            synchronized (AuthProvider.class){
                if(instance == null){
                    instance = new AuthProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public String getServerUrl() {
        return AppWallSdk.authSource == null ? null : AppWallSdk.authSource.getServerUrl();
    }

    @Override
    public String getToken() {
        return AppWallSdk.authSource == null ? null : AppWallSdk.authSource.getToken();
    }
}
