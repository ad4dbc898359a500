package com.eldedor.android.mediation.api;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): an interstitial ad.
 */
public interface IPopupMaterial extends IMaterial {

    void showAsPopup();
}
