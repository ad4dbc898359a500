package com.daltedex.business.func.hades;

import android.view.View;
import android.widget.ImageView;

import com.eldedor.android.mediation.api.ICustomMaterialView;

/**
 * Wraps the host's layout for one registration: its root is taken once, at creation, so layouts
 * that inflate in getRootView have their parts in place, and a default ad-choice icon can stand in
 * for a layout that has none.
 */
public class BBaseCustomViewWrapper implements ICustomMaterialView {

    private final ICustomMaterialView mView;
    private final View mRootView;
    private View mAdChoiceView;

    public BBaseCustomViewWrapper(ICustomMaterialView view) {
        mView = view;
        // Asked once here; every later getRootView returns this view and the host's getRootView is
        // never called again.
        mRootView = view.getRootView();
    }

    public void setAdChoiceView(View adChoiceView) {
        // null falls back to the host's own ad-choice view.
        mAdChoiceView = adChoiceView;
    }

    /**
     * No layout of this SDK states its own width/height ratio, so none is registered with one.
     */
    public boolean isBBaseCustomView() {
        return false;
    }

    /**
     * 0 means no ratio, matching isBBaseCustomView returning false.
     */
    public float widthHeightRatio() {
        return 0;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public View getTitleView() {
        return mView.getTitleView();
    }

    @Override
    public View getIconView() {
        return mView.getIconView();
    }

    @Override
    public View getBannerView() {
        return mView.getBannerView();
    }

    @Override
    public View getDescriptionView() {
        return mView.getDescriptionView();
    }

    @Override
    public View getCTAView() {
        return mView.getCTAView();
    }

    @Override
    public View getAdChoiceView() {
        // The default icon, when set, wins over the host's own one.
        return mAdChoiceView != null ? mAdChoiceView : mView.getAdChoiceView();
    }

    @Override
    public View getAdTagView() {
        return mView.getAdTagView();
    }

    @Override
    public ImageView getOptOutView() {
        return mView.getOptOutView();
    }

    @Override
    public ImageView getFlurryBrandLogo() {
        return mView.getFlurryBrandLogo();
    }
}
