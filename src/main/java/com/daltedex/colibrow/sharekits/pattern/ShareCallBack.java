package com.daltedex.colibrow.sharekits.pattern;

/**
 * The outcome of one share, login or invite.
 */
public interface ShareCallBack<T> {

    void onSuccess(T result);

    void onCancel();

    /**
     * Cancel and failure are separate outcomes; only a failure carries a code and an exception.
     */
    void onFailed(int errorCode, Exception e);
}
