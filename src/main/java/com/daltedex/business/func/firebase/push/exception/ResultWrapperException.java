package com.daltedex.business.func.firebase.push.exception;

import com.daltedex.business.func.firebase.push.model.BaseResult;

/**
 * A push API answer that reports a failure (or none at all), carried as an error.
 */
public class ResultWrapperException extends Exception {

    private final BaseResult mBaseResult;

    public ResultWrapperException(BaseResult baseResult) {
        // String.valueOf keeps a null result from throwing; the message is then "null".
        super(String.valueOf(baseResult));
        mBaseResult = baseResult;
    }

    public BaseResult getBaseResult() {
        return mBaseResult;
    }
}
