package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Plain stand-in for Firebase Cloud Messaging (a push service no registry here serves): keeps the
 * topics this device subscribed to; no message arrives through it.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private final Set<String> mTopics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    /**
     * The topics subscribed to so far (the stand-in's record).
     */
    public Set<String> getSubscribedTopics() {
        // Firebase has no such method; it is this stub's own record.
        return mTopics;
    }
}
