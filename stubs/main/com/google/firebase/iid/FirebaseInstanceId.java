package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

/**
 * Plain stand-in for Firebase's instance id (a push service no registry here serves): one id and
 * one token per installation run, made here; deleting the instance id makes the next ones new.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private String mId;
    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public synchronized String getId() {
        if (mId == null) {
            mId = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
        }
        return mId;
    }

    public synchronized String getToken() {
        // Never null here. Firebase's getToken gives null until its token has been fetched.
        if (mToken == null) {
            mToken = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        return mToken;
    }

    public synchronized void deleteInstanceId() throws IOException {
        mId = null;
        mToken = null;
    }
}
