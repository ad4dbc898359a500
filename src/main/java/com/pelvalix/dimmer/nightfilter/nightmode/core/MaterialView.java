/*
 * Inflates one custom material layout when the object is built, then hands its child views to the
 * mediation library through the ICustomMaterialView getters. Each getter finds its view by id in
 * the inflated root and returns null if the root is null.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.daltedex.business.bbase;
import com.eldedor.android.mediation.api.ICustomMaterialView;
import com.pelvalix.dimmer.nightfilter.nightmode.R;

public class MaterialView implements ICustomMaterialView {
    private View rootView;

    public MaterialView() {
        // The layout is inflated with a null parent and not attached, so it takes no layout params
        // from a parent; whoever calls getRootView decides where it goes.
        rootView = LayoutInflater.from(bbase.app()).inflate(R.layout.material_layout, null, false);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public View getTitleView() {
        if (rootView != null) {
            return rootView.findViewById(R.id.title);
        }
        return null;
    }

    @Override
    public View getIconView() {
        if (rootView != null) {
            return rootView.findViewById(R.id.icon);
        }
        return null;
    }

    @Override
    public View getBannerView() {
        if (rootView != null) {
            return rootView.findViewById(R.id.banner);
        }
        return null;
    }

    @Override
    public View getDescriptionView() {
        if (rootView != null) {
            return rootView.findViewById(R.id.description);
        }
        return null;
    }

    @Override
    public View getCTAView() {
        if (rootView != null) {
            return rootView.findViewById(R.id.cta);
        }
        return null;
    }

    @Override
    public View getAdTagView() {
        if (rootView != null) {
            return rootView.findViewById(R.id.tag);
        }
        return null;
    }

    @Override
    public View getAdChoiceView() {
        // Always returns null, unlike the other getters, whatever the layout holds.
        return null;
    }

    @Override
    public ImageView getOptOutView() {
        if (rootView != null) {
            // This findViewById is generic, so the result is cast to ImageView on return. The view
            // with this id must therefore be an ImageView, or a ClassCastException follows.
            return rootView.findViewById(R.id.opt_out_view);
        }
        return null;
    }

    @Override
    public ImageView getFlurryBrandLogo() {
        if (rootView != null) {
            return rootView.findViewById(R.id.flurry_brand_logo);
        }
        return null;
    }

}
