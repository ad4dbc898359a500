package com.eldedor.android.mediation.api;

import android.view.View;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): binds native ads to views.
 */
public interface IMediation {

    IMaterialMediaView createMaterialMediaView();

    /**
     * Makes the ad's parts take clicks and returns the view to add.
     */
    View registerCustomMaterialView(ICustomMaterialView view, IEmbeddedMaterial material);

    View registerCustomMaterialView(ICustomMaterialView view, IEmbeddedMaterial material, float widthHeightRatio);
}
