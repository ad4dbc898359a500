package com.eldedor.android.mediation.api;

import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): the host's own layout for a
 * native ad, by its parts.
 */
public interface ICustomMaterialView {

    View getRootView();

    View getTitleView();

    View getIconView();

    View getBannerView();

    View getDescriptionView();

    View getCTAView();

    View getAdChoiceView();

    View getAdTagView();

    ImageView getOptOutView();

    ImageView getFlurryBrandLogo();
}
