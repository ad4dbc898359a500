/*
 * Restores or strips the horizontal padding and margins of a material's content container,
 * depending on whether the material is a strip material. Each adjust method snapshots the
 * container's padding and margins on its first call and treats that snapshot as the original state
 * from then on, so that first call must see the container before any adjustment. adjustBorder and
 * adjustBannerBorder run the same steps against separate caches, so one delegate can serve a
 * normal container and a banner container without mixing their values. Margins are written back
 * only when they differ from the target.
 */
package com.daltedex.business.func.hades;

import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.eldedor.android.mediation.api.IStripMaterial;

/**
 * A util class to deal with the padding and margins of content container in the embedded material view.
 */
public class MaterialViewBorderDelegate {

    private Rect mMaterialViewPaddingRect;      // content container's paddings
    private Rect mMaterialViewMarginRect;       // the material view's margins
    private Rect mBannerPaddingRect;            // content container's paddings in banner
    private Rect mBannerMarginRect;             // banner's margins


    /**
     * Strip materials get zero start and end padding and zero left and right margins, and their
     * vertical insets are kept. Any other material gets the snapshot back, so switching material
     * kinds on one container returns it to its first state.
     */
    public void adjustBorder(View contentContainer, IEmbeddedMaterial embeddedMaterial) {

        // The snapshot is taken once, so if something else later changes the container's padding,
        // the non-strip branch overwrites it with these first values.
        if (mMaterialViewPaddingRect == null) {
            mMaterialViewPaddingRect = new Rect();
            mMaterialViewPaddingRect.left = ViewCompat.getPaddingStart(contentContainer);
            mMaterialViewPaddingRect.top = contentContainer.getPaddingTop();
            mMaterialViewPaddingRect.right = ViewCompat.getPaddingEnd(contentContainer);
            mMaterialViewPaddingRect.bottom = contentContainer.getPaddingBottom();
        }

        if (mMaterialViewMarginRect == null) {
            // Layout params that are null or are not MarginLayoutParams give an all-zero rect, and
            // that rect stays cached.
            mMaterialViewMarginRect = getMarginRect(contentContainer.getLayoutParams());
        }

        if (embeddedMaterial instanceof IStripMaterial) {
            // This keeps the current vertical padding rather than the snapshot's; zero is the same
            // in either direction, so plain setPadding is enough here.
            contentContainer.setPadding(0, contentContainer.getPaddingTop(), 0, contentContainer.getPaddingBottom());
            ViewGroup.LayoutParams lp = contentContainer.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                // Comparing first skips setLayoutParams, and the layout pass it requests, when
                // nothing would change. Example: snapshot and current margins (16, 8, 16, 8) give
                // the target (0, 8, 0, 8), which differs and is written; on the next strip call
                // current equals target and nothing is written.
                if (!(new Rect(0, mMaterialViewMarginRect.top, 0, mMaterialViewMarginRect.bottom).equals(getMarginRect(lp)))) {
                    ((ViewGroup.MarginLayoutParams) lp).setMargins(0, mMaterialViewMarginRect.top, 0, mMaterialViewMarginRect.bottom);
                    // Reassigning the changed params makes the view request a new layout with the
                    // new margins.
                    contentContainer.setLayoutParams(lp);
                }
            }
        } else {
            // The snapshot's left and right fields hold start and end values, so they must go back
            // through setPaddingRelative; setPadding would swap them in right-to-left layouts.
            ViewCompat.setPaddingRelative(contentContainer, mMaterialViewPaddingRect.left, mMaterialViewPaddingRect.top, mMaterialViewPaddingRect.right, mMaterialViewPaddingRect.bottom);
            ViewGroup.LayoutParams lp = contentContainer.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                if (!getMarginRect(lp).equals(mMaterialViewMarginRect)) {
                    ((ViewGroup.MarginLayoutParams) lp).setMargins(mMaterialViewMarginRect.left, mMaterialViewMarginRect.top, mMaterialViewMarginRect.right, mMaterialViewMarginRect.bottom);
                    contentContainer.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Runs the same steps as adjustBorder, but against the banner snapshot, which is taken on this
     * method's own first call.
     */
    public void adjustBannerBorder(View contentContainer, IEmbeddedMaterial embeddedMaterial) {

        if (mBannerPaddingRect == null) {
            mBannerPaddingRect = new Rect();
            mBannerPaddingRect.left = ViewCompat.getPaddingStart(contentContainer);
            mBannerPaddingRect.top = contentContainer.getPaddingTop();
            mBannerPaddingRect.right = ViewCompat.getPaddingEnd(contentContainer);
            mBannerPaddingRect.bottom = contentContainer.getPaddingBottom();
        }

        if (mBannerMarginRect == null) {
            mBannerMarginRect = getMarginRect(contentContainer.getLayoutParams());
        }

        if (embeddedMaterial instanceof IStripMaterial) {
            contentContainer.setPadding(0, contentContainer.getPaddingTop(), 0, contentContainer.getPaddingBottom());
            ViewGroup.LayoutParams lp = contentContainer.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                if (!(new Rect(0, mBannerMarginRect.top, 0, mBannerMarginRect.bottom).equals(getMarginRect(lp)))) {
                    ((ViewGroup.MarginLayoutParams) lp).setMargins(0, mBannerMarginRect.top, 0, mBannerMarginRect.bottom);
                    contentContainer.setLayoutParams(lp);
                }
            }
        } else {
            ViewCompat.setPaddingRelative(contentContainer, mBannerPaddingRect.left, mBannerPaddingRect.top, mBannerPaddingRect.right, mBannerPaddingRect.bottom);
            ViewGroup.LayoutParams lp = contentContainer.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                if (!getMarginRect(lp).equals(mBannerMarginRect)) {
                    ((ViewGroup.MarginLayoutParams) lp).setMargins(mBannerMarginRect.left, mBannerMarginRect.top, mBannerMarginRect.right, mBannerMarginRect.bottom);
                    contentContainer.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Always returns a non-null rect, all zero for null or non-margin layout params, so callers
     * can compare it without checks.
     */
    private Rect getMarginRect(ViewGroup.LayoutParams lp) {
        Rect rect = new Rect();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            rect.left = ((ViewGroup.MarginLayoutParams) lp).leftMargin;
            rect.top = ((ViewGroup.MarginLayoutParams) lp).topMargin;
            rect.right = ((ViewGroup.MarginLayoutParams) lp).rightMargin;
            rect.bottom = ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
        }
        return rect;
    }
}
