package com.daltedex.business.func.firebase.push.model;

import com.google.gson.annotations.SerializedName;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * A message the server pushes to this device at a set time (ms since the epoch); the server gives
 * it its task id and state.
 */
public class AlarmMessage {

    @SerializedName("firebase_id")
    private String firebaseId;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("send_time")
    private long sendTime;
    /**
     * taskId and state are only filled by Gson from the server's answer; a message built here
     * sends 0 for both.
     */
    @SerializedName("task_id")
    private int taskId;
    @SerializedName("state")
    private int state;

    public AlarmMessage(String title, String content, long sendTime) {
        // The instance id is read when the message is built, not when it is sent.
        this.firebaseId = FirebaseInstanceId.getInstance().getId();
        this.title = title;
        this.content = content;
        this.sendTime = sendTime;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getState() {
        return state;
    }
}
