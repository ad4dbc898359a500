package com.garsalix.sdk.mobileads.exception;

/**
 * Why an ad request failed.
 */
public enum AdError {
    ERROR_NETWORK_ERROR(1001),
    ERROR_NETWORK_TIMEOUT(1002),
    ERROR_NETWORK_SEVER_RETURN_NOT_OK(1003),
    ERROR_NETWORK_REQUESTPOOL_FULL(1004),
    ERROR_PARSE_ERROR(2001),
    ERROR_PARSE_VIDEOAD_REQUEST_WRAPPER_ERROR(2002),
    ERROR_PARSE_VIDEO_REQUEST_JUMP_ERROR(2003);

    private final int code;

    AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The error of a code that the ad server answers; a code it does not know counts as the
     * server's refusal.
     */
    public static AdError findByCode(int code) {
        for (AdError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return ERROR_NETWORK_SEVER_RETURN_NOT_OK;
    }
}
