package com.android.utils.hades.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.eldedor.android.mediation.api.IIncentiveMaterial;
import com.eldedor.android.mediation.api.IIncentiveMaterialListener;
import com.eldedor.android.mediation.api.IMaterial;
import com.eldedor.android.mediation.api.IPopupMaterial;
import com.eldedor.android.mediation.api.IStripMaterial;
import com.eldedor.android.mediation.api.OnMaterialClickListener;
import com.eldedor.android.mediation.api.OnMaterialCloseListener;

/**
 * Stand-in for the mediation SDK's ads (an ad service, not rebuilt): one placeholder ad of a
 * position, with its title, description, call to action, and plain shapes for icon and banner.
 * It expires an hour after loading or once destroyed.
 */
abstract class Material implements IMaterial {

    static final long EXPIRE_MILLIS = 60 * 60 * 1000;

    final int mId;
    private final long mLoadTime = SystemClock.elapsedRealtime();
    private boolean mDestroyed;
    private OnMaterialClickListener mClickListener;
    private OnMaterialCloseListener mCloseListener;

    Material(int id) {
        mId = id;
    }

    /**
     * The position (source) id the ad was loaded for.
     */
    @Override
    public int getMaterialType() {
        return mId;
    }

    @Override
    public void destroy() {
        mDestroyed = true;
    }

    @Override
    public boolean isExpired() {
        return mDestroyed || SystemClock.elapsedRealtime() - mLoadTime > EXPIRE_MILLIS;
    }

    @Override
    public void setOnMaterialClickListener(OnMaterialClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void setOnMaterialCloseListener(OnMaterialCloseListener listener) {
        mCloseListener = listener;
    }

    public String getTitle() {
        return "Sponsored app";
    }

    public String getDescription() {
        return "An app you may like";
    }

    public String getActionTitle() {
        return "Install";
    }

    void click() {
        if (mClickListener != null) {
            mClickListener.onMaterialClick();
        }
    }

    void close() {
        if (mCloseListener != null) {
            mCloseListener.onMaterialClose();
        }
    }

    static ShapeDrawable shape(int width, int height) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.getPaint().setColor(Color.LTGRAY);
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        return drawable;
    }

    static final class Embedded extends Material implements IEmbeddedMaterial {

        Embedded(int id) {
            super(id);
        }

        @Override
        public boolean hasIcon() {
            return true;
        }

        @Override
        public void loadIcon(ImageView imageView) {
            imageView.setImageDrawable(shape(96, 96));
        }

        @Override
        public void onShown() {
        }
    }

    static final class Strip extends Material implements IStripMaterial {

        Strip(int id) {
            super(id);
        }

        @Override
        public void addStrip(ViewGroup parent) {
            TextView strip = new TextView(parent.getContext());
            strip.setText(getTitle());
            strip.setOnClickListener(v -> click());
            parent.addView(strip);
        }
    }

    static class Popup extends Material implements IPopupMaterial {

        Popup(int id) {
            super(id);
        }

        @Override
        public void showAsPopup() {
            MaterialActivity.show(Hades.sContext, this);
        }
    }

    static final class Incentive extends Popup implements IIncentiveMaterial {

        Incentive(int id) {
            super(id);
        }

        @Override
        public void show(Context context) {
            MaterialActivity.show(context, this);
        }

        @Override
        public void setIncentiveMaterialListener(IIncentiveMaterialListener listener) {
        }
    }
}
