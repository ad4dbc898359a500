package com.eldedor.android.mediation.api;

import android.view.View;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): the view that shows a native
 * ad's banner.
 */
public interface IMaterialMediaView {

    void setMediaStyle(int style);

    void setEmbeddedMaterial(IEmbeddedMaterial material);

    void setFitType(int fitType);

    View getView();
}
