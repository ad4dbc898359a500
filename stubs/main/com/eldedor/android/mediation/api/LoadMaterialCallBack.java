package com.eldedor.android.mediation.api;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): the end of a request.
 */
public interface LoadMaterialCallBack {

    void onFinished();

    void onFailed();
}
