/*
 * Renders one embedded material into a host-supplied custom layout and hosts the result in this
 * FrameLayout. registerCustomMaterialView adjusts borders through a lazily made
 * MaterialViewBorderDelegate, clears old children and wraps the layout in BBaseCustomViewWrapper.
 * It then puts a mediation media view into the banner container, places an ad-choice icon and
 * registers the wrapper with Hades.sMediation. Last, it fills the title, icon, description and
 * call-to-action text. Views it inserts into reused containers are remembered in view tags, so the
 * next registration replaces them rather than stacking them.
 */
package com.daltedex.business.func.hades;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.hades.sdk.Hades;
import com.daltedex.business.R;
import com.eldedor.android.mediation.api.ICustomMaterialView;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.eldedor.android.mediation.api.IMaterialMediaView;

public class BBaseMaterialViewCompat extends FrameLayout {

    public BBaseMaterialViewCompat(Context context) {
        super(context);
    }

    public BBaseMaterialViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BBaseMaterialViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created on first use by getBorderDelegate, so read it through that getter; the field itself
     * may still be null.
     */
    private MaterialViewBorderDelegate mBorderDelegate;

    public MaterialViewBorderDelegate getBorderDelegate() {
        if (mBorderDelegate == null)
            mBorderDelegate = new MaterialViewBorderDelegate();
        return mBorderDelegate;
    }

    public void registerCustomMaterialView(ICustomMaterialView customMaterialView, IEmbeddedMaterial embeddedMaterial) {
        // Style 0 is passed when the caller gives none.
        registerCustomMaterialView(customMaterialView, embeddedMaterial, 0);
    }

    public void registerCustomMaterialView(ICustomMaterialView customMaterialView, IEmbeddedMaterial embeddedMaterial, int style) {
        // With either argument null nothing changes: old children stay and onShown is not called.
        if (customMaterialView == null || embeddedMaterial == null) {
            return;
        }
        getBorderDelegate().adjustBorder(this, embeddedMaterial);
        // Clears the previous registration's internal view and any default ad-choice icon that was
        // added to this container.
        removeAllViews();
        BBaseCustomViewWrapper embeddedMaterialView = new BBaseCustomViewWrapper(customMaterialView);
        // Everything below runs only when the wrapper's banner view is a ViewGroup. Otherwise this
        // container is left empty, yet onShown still fires at the end.
        if (embeddedMaterialView.getBannerView() != null && embeddedMaterialView.getBannerView() instanceof ViewGroup) {
            getBorderDelegate().adjustBannerBorder(customMaterialView.getBannerView(), embeddedMaterial);
            IMaterialMediaView bannerView = Hades.sMediation.createMaterialMediaView();
            bannerView.setMediaStyle(style);
            bannerView.setEmbeddedMaterial(embeddedMaterial);
            bannerView.setFitType(1);
            View bannerContentView = bannerView.getView();
            bannerContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewGroup viewGroup = (ViewGroup) embeddedMaterialView.getBannerView();
            // A reused layout still holds the previous material's media view: it gives way.
            viewGroup.removeView((View) viewGroup.getTag(R.id.banner));
            viewGroup.setTag(R.id.banner, bannerContentView);
            viewGroup.addView(bannerContentView);
            // finish set banner
            /** Adjust AC location. */
            View acView = embeddedMaterialView.getAdChoiceView();
            // A container-type ad-choice view gets a fresh icon inside it. When the layout offers
            // no ad-choice view at all, the next branch pins a default icon to the bottom end of
            // this FrameLayout and hands it to the wrapper. A non-container ad-choice view falls
            // through both branches and is left untouched.
            if (acView != null && acView instanceof ViewGroup) {
                ImageView imageView = createAdChoiceView(getContext());
                ((ViewGroup) acView).removeView((View) acView.getTag(R.id.ad_choice));
                // The same tag scheme as the banner keeps one inserted icon per reused container.
                acView.setTag(R.id.ad_choice, imageView);
                ((ViewGroup) acView).addView(imageView);
            } else if (customMaterialView.getAdChoiceView() == null) { // default
                ImageView defaultAdChoice = createAdChoiceView(getContext());
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.END | Gravity.BOTTOM;
                defaultAdChoice.setLayoutParams(lp);
                defaultAdChoice.setImageResource(R.drawable.ad_choice);
                addView(defaultAdChoice);
                embeddedMaterialView.setAdChoiceView(defaultAdChoice);
            }
            //finish init ac and banner
            View internalView;
            // BBase custom views also pass their widthHeightRatio to the mediation.
            if (embeddedMaterialView.isBBaseCustomView()) {
                internalView = Hades.sMediation.registerCustomMaterialView(embeddedMaterialView, embeddedMaterial, embeddedMaterialView.widthHeightRatio());
            } else {
                internalView = Hades.sMediation.registerCustomMaterialView(embeddedMaterialView, embeddedMaterial);
            }
            // The text and image fields are filled after registration; any view that is missing or
            // of the wrong type is skipped.
            if (embeddedMaterialView.getTitleView() != null && embeddedMaterialView.getTitleView() instanceof TextView) {
                // fill title data
                TextView title = (TextView) embeddedMaterialView.getTitleView();
                title.setText(embeddedMaterial.getTitle());
            }
            if (embeddedMaterialView.getIconView() != null && embeddedMaterialView.getIconView() instanceof ImageView) {
                // fill icon data
                if (embeddedMaterial.hasIcon()) {
                    embeddedMaterialView.getIconView().setVisibility(View.VISIBLE);
                    embeddedMaterial.loadIcon((ImageView) embeddedMaterialView.getIconView());
                } else {
                    embeddedMaterialView.getIconView().setVisibility(View.GONE);
                }
            }
            if (embeddedMaterialView.getDescriptionView() != null && embeddedMaterialView.getDescriptionView() instanceof TextView) {
                // fill description data
                if (!TextUtils.isEmpty(embeddedMaterial.getDescription())) {
                    TextView description = (TextView) embeddedMaterialView.getDescriptionView();
                    description.setText(embeddedMaterial.getDescription());
                    description.setVisibility(View.VISIBLE);
                } else {
                    embeddedMaterialView.getDescriptionView().setVisibility(View.GONE);
                }
            }
            if (embeddedMaterialView.getCTAView() != null && embeddedMaterialView.getCTAView() instanceof TextView) {
                //fill cta button
                if (!TextUtils.isEmpty(embeddedMaterial.getActionTitle())) {
                    TextView ctaView = (TextView) embeddedMaterialView.getCTAView();
                    ctaView.setText(embeddedMaterial.getActionTitle());
                } else {
                    TextView cta = (TextView) embeddedMaterialView.getCTAView();
                    cta.setText(R.string.open_connection);
                }
            }
            if (internalView != null) {
                internalView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Index 0 places the internal view beneath the default ad-choice icon added
                // earlier, since a FrameLayout draws later children on top.
                addView(internalView, 0);
            }
        }
        embeddedMaterial.onShown();
    }

    /**
     * Each call makes a new wrap-content icon; the MarginLayoutParams allow margins to be set on
     * it later.
     */
    private ImageView createAdChoiceView(Context context) {
        ImageView imageView = new ImageView(context);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.ad_choice);
        return imageView;
    }
}
