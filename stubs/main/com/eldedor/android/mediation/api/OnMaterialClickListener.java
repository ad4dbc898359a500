package com.eldedor.android.mediation.api;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt).
 */
public interface OnMaterialClickListener {

    void onMaterialClick();
}
