package com.daltedex.colibrow.sharekits.httputils;

import java.lang.reflect.Type;

/**
 * Hears HttpClient's answer: the status with the body parsed as getResponseType(), or the error.
 */
public interface HttpClientCallback {

    void notifyError(Exception e);

    /**
     * response is the body parsed into getResponseType()'s type; cast it to that type.
     */
    void notifyResponse(int statusCode, Object response);

    Type getResponseType();
}
