package com.daltedex.colibrow.sharekits.pattern;

/**
 * The outcome of a picture upload: the share link and its hash tag, or a status code.
 */
public interface UploadCallback<A, B> {

    void onSuccess(A url, B quote);

    /**
     * onFailed carries only a status code; onException adds the exception behind the code.
     */
    void onFailed(int code);

    void onException(int code, Exception e);
}
