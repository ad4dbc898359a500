package com.daltedex.business.func.firebase;

import android.content.Context;

import com.daltedex.business.bbase;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * This device's Firebase token and the app's Firebase project id (the "project_id" string that
 * the Firebase config gives the app; null without one).
 */
public class FirebaseInfoUtils {

    /**
     * May be null while Firebase has not issued a token yet.
     */
    public static String getFirebaseToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    public static String getProjectId() {
        Context context = bbase.app();
        // Looked up by name at run time, so no compile-time R field is needed; getIdentifier gives
        // 0 when the app has no such string.
        int id = context.getResources().getIdentifier("project_id", "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
