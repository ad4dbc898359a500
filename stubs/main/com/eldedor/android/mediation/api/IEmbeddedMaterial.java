package com.eldedor.android.mediation.api;

import android.widget.ImageView;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): a native ad that the host
 * lays out itself.
 */
public interface IEmbeddedMaterial extends IMaterial {

    String getTitle();

    String getDescription();

    String getActionTitle();

    boolean hasIcon();

    void loadIcon(ImageView imageView);

    void onShown();
}
