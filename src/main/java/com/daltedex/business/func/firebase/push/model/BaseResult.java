package com.daltedex.business.func.firebase.push.model;

import com.google.gson.annotations.SerializedName;

/**
 * A push API answer: error code 0 when it succeeded, else the code and a message.
 */
public class BaseResult {

    /**
     * Gson leaves this 0 when the field is missing, so an answer without error_code reads as
     * success.
     */
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{error_code=" + errorCode + ", message=" + message + "}";
    }
}
