package com.eldedor.android.mediation.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldedor.android.mediation.api.ICustomMaterialView;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.eldedor.android.mediation.api.IMaterialMediaView;
import com.eldedor.android.mediation.api.IMediation;

/**
 * Stand-in for the mediation SDK's template view (an ad service, not rebuilt): lays a native ad
 * out in its one plain layout (icon, title, description, banner, call to action), whatever the
 * template's name.
 */
public class MaterialViewCompat extends FrameLayout {

    public MaterialViewCompat(Context context) {
        super(context);
    }

    public MaterialViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaterial(IEmbeddedMaterial material, String template, IMediation mediation) {
        removeAllViews();
        final LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final ImageView icon = new ImageView(getContext());
        material.loadIcon(icon);
        final TextView title = text(root, material.getTitle());
        root.addView(icon, 0);
        final TextView description = text(root, material.getDescription());
        final FrameLayout banner = new FrameLayout(getContext());
        IMaterialMediaView media = mediation.createMaterialMediaView();
        media.setEmbeddedMaterial(material);
        banner.addView(media.getView());
        root.addView(banner);
        final TextView cta = text(root, material.getActionTitle());
        addView(mediation.registerCustomMaterialView(new ICustomMaterialView() {
            public View getRootView() { return root; }
            public View getTitleView() { return title; }
            public View getIconView() { return icon; }
            public View getBannerView() { return banner; }
            public View getDescriptionView() { return description; }
            public View getCTAView() { return cta; }
            public View getAdChoiceView() { return null; }
            public View getAdTagView() { return null; }
            public ImageView getOptOutView() { return null; }
            public ImageView getFlurryBrandLogo() { return null; }
        }, material));
        material.onShown();
    }

    private TextView text(LinearLayout parent, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        parent.addView(view);
        return view;
    }
}
