/*
 * Holds the state shared by ad requests and allows at most one outcome per instance. The first
 * call to either notifyResponse or notifyError posts the listener call to the main thread and sets
 * the finished flag, and any later call returns without effect. Subclasses report through these
 * two methods and use isFinished to skip work once an outcome exists.
 */
package com.garsalix.sdk.mobileads.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsalix.sdk.mobileads.exception.AdException;
import com.garsalix.sdk.mobileads.model.AdFormatter;
import com.garsalix.sdk.mobileads.model.AdResponse;

/**
 * Base request that delivers only the first result to the listener, on the main thread.
 *  
 */
public abstract class BaseAdRequest implements AdRequest {

    protected Context mCtx;

    protected AdFormatter mAdFormatter;

    protected Handler mHandler;

    protected AdRequestListener listener;

    /** request timeout in milliseconds, default 30s. */
    protected int timeout = 30000;

    /**
     * Never reset, so an instance delivers one outcome in its lifetime.
     */
    private boolean finished = false;

    protected boolean needReport = false;

    public BaseAdRequest(Context ctx) {
        this.mCtx = ctx;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setAdFormatter(AdFormatter formatter) {
        this.mAdFormatter = formatter;
    }

    @Override
    public void setListener(AdRequestListener listener) {
        this.listener = listener;
    }

    protected void notifyResponse(final AdResponse response) {
        if (finished) {
            return;
        }
        // The listener is read when the posted task runs, so one set after this call but before
        // the main thread runs it still gets the result; a null listener drops the result.
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdRequestResponse(response);
                }
            }
        });
        finished = true;
    }

    protected void notifyError(final AdException error) {
        if (finished) {
            return;
        }
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdRequestError(error);
                }
            }
        });
        finished = true;
    }

    protected boolean isFinished() {
        return finished;
    }

}
