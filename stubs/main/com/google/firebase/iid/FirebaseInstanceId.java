package com.google.firebase.iid;

import java.io.IOException;

/**
 * Plain stand-in for Firebase's instance id (a push service, not rebuilt): there is no Firebase
 * project here, so no registration token is ever issued.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The registration token; null while none has been issued.
     */
    public String getToken() {
        return null;
    }

    public void deleteInstanceId() throws IOException {
    }
}
