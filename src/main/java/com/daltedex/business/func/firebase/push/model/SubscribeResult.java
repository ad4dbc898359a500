package com.daltedex.business.func.firebase.push.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The topics the server gives this device.
 */
public class SubscribeResult extends BaseResult {

    @SerializedName("topics")
    private List<String> topics;

    /**
     * Null when the answer has no "topics" field.
     */
    public List<String> getTopics() {
        return topics;
    }
}
