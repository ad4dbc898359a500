package com.eldedor.android.mediation.api;

import android.view.ViewGroup;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): a banner ad.
 */
public interface IStripMaterial extends IMaterial {

    void addStrip(ViewGroup parent);
}
