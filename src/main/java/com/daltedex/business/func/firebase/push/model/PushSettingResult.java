package com.daltedex.business.func.firebase.push.model;

import com.google.gson.annotations.SerializedName;

/**
 * Whether messages from other users to this device are forbidden.
 */
public class PushSettingResult extends BaseResult {

    /**
     * False when the answer has no "forbidden" field.
     */
    @SerializedName("forbidden")
    private boolean forbidden;

    public boolean isForbidden() {
        return forbidden;
    }
}
