package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Plain stand-in for GCM's instance id (a push service no registry here serves): hands out one
 * token per sender and scope, made here.
 */
public class InstanceID {

    private static InstanceID sInstance;

    private final String mId = UUID.randomUUID().toString().replace("-", "");

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }

    public String getToken(String authorizedEntity, String scope, android.os.Bundle extras) throws IOException {
        if (authorizedEntity == null || scope == null) {
            throw new IOException("INVALID_PARAMETERS");
        }
        // Made at once without the network, unlike GCM's getToken, which blocks.
        return mId + ":" + scope + ":" + authorizedEntity;
    }
}
