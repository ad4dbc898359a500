package com.daltedex.business.func.firebase.push.model;

import com.google.gson.annotations.SerializedName;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * A message from this device to another device (its receiver's Firebase id).
 */
public class PushMessage {

    @SerializedName("firebase_id")
    private String firebaseId;
    @SerializedName("receiver_id")
    private String receiverId;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;

    public PushMessage(String receiverId, String title, String content) {
        // The sender's Firebase instance id, fixed at construction.
        this.firebaseId = FirebaseInstanceId.getInstance().getId();
        this.receiverId = receiverId;
        this.title = title;
        this.content = content;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    @Override
    public String toString() {
        // Title and content are left out of the string.
        return "PushMessage{firebase_id=" + firebaseId + ", receiver_id=" + receiverId + "}";
    }
}
