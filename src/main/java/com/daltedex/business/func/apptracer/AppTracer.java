package com.daltedex.business.func.apptracer;

/**
 * App and page sessions, behind bbase.tracer().
 */
public interface AppTracer {

    String getAppSessionId();

    String getPageSessionId();

    /**
     * True while none of the app's activities is started.
     */
    boolean isApplicationInBackground();
}
