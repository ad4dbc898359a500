/*
 * Supplies the views the mediation layer fills with a material's content. getRootView inflates a
 * new template and stores it, and every other getter looks up a child of that stored root by id,
 * so getRootView must run first. Until then those getters return null, except getAdChoiceView,
 * which reads rootView directly.
 */
package com.daltedex.business.func.hades.enterskip;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.eldedor.android.mediation.api.ICustomMaterialView;

public class EnterSkipTemplate implements ICustomMaterialView {
    private View rootView;

    @Override
    public View getRootView() {
        // Each call inflates a new tree and replaces the stored one, so later lookups find views
        // in the newest tree only.
        rootView = LayoutInflater.from(bbase.app()).inflate(R.layout.template_enter_skip, null);
        return rootView;
    }

    @Override
    public View getTitleView() {
        // A missing id also gives null, since findViewById returns null when no child matches.
        if (rootView != null)
            return rootView.findViewById(R.id.title);
        else
            return null;
    }

    @Override
    public View getIconView() {
        if (rootView != null)
            return rootView.findViewById(R.id.icon);
        else
            return null;
    }

    @Override
    public View getBannerView() {
        if (rootView != null)
            return rootView.findViewById(R.id.banner);
        else
            return null;
    }

    @Override
    public View getDescriptionView() {
        if (rootView != null)
            return rootView.findViewById(R.id.description);
        else
            return null;
    }

    @Override
    public View getCTAView() {
        if (rootView != null)
            return rootView.findViewById(R.id.cta);
        else
            return null;
    }

    @Override
    public View getAdChoiceView() {
        return rootView.findViewById(R.id.ad_choice);
    }

    @Override
    public View getAdTagView() {
        if (rootView != null)
            return rootView.findViewById(R.id.tag);
        else
            return null;
    }

    @Override
    public ImageView getOptOutView() {
        // The view with this id in the template must be an ImageView. Otherwise this throws
        // ClassCastException.
        if (rootView != null)
            return rootView.findViewById(R.id.opt_out_view);
        else
            return null;
    }

    @Override
    public ImageView getFlurryBrandLogo() {
        // As with the opt-out view, a view with this id must be an ImageView.
        if (rootView != null)
            return rootView.findViewById(R.id.flurry_brand_logo);
        else
            return null;
    }
}
