package com.daltedex.business.func.firebase.push.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The alarm messages in the state that was asked for.
 */
public class AlarmMessageQueryResult extends BaseResult {

    @SerializedName("messages")
    private List<AlarmMessage> messages;

    /**
     * Null when the answer has no "messages" field, not an empty list.
     */
    public List<AlarmMessage> getMessages() {
        return messages;
    }
}
