/*
 * Shows a full-width overlay along the bottom of the screen through WindowManager, built from
 * report_popup_layout. Taps on the container and on the close view are only forwarded to the
 * PopupListener. The view never removes itself, so whoever sets the listener decides when to call
 * dismiss(). A spinning animation runs on the search view only while the overlay is attached to a
 * window.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelvalix.dimmer.nightfilter.nightmode.R;

public class ReportPopupView extends FrameLayout {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public PopupListener popupListener;
    /**
     * Screen size and orientation are read once in the constructor and are not refreshed here
     * after a rotation.
     */
    public int screenWidth;
    public int screenHeight;
    public int orientation;
    private final OrbitAnimation spinAnimation;
    private final View searchView;
    private final View chartView;

    public ReportPopupView(Context context) {
        super(context);
        initLayoutParams();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        orientation = getContext().getResources().getConfiguration().orientation;


        inflate(getContext(), R.layout.report_popup_layout, this);
        TextView contentTextView = findViewById(R.id.content);
        View containerView = findViewById(R.id.container);
        View closeView = findViewById(R.id.close);
        searchView = findViewById(R.id.search);
        chartView = findViewById(R.id.chart);


        // With no listener set, taps on the popup do nothing.
        containerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupListener != null) {
                    popupListener.onContentClick();
                }
            }
        });

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupListener != null) {
                    popupListener.onCloseClick();
                }
            }
        });

        // Runs one cycle per second, repeated forever at a steady speed because of the linear
        // interpolator. It is started in onAttachedToWindow and cleared in onDetachedFromWindow.
        spinAnimation = new OrbitAnimation(6);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        searchView.startAnimation(spinAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        searchView.clearAnimation();
    }

    private void initLayoutParams() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so key input stays with the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Anchored to the bottom-start corner, from which x and y offsets are measured; with
        // MATCH_PARENT width it spans the screen.
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        layoutParams.format = PixelFormat.TRANSLUCENT;
    }

    public void show() {
        // An attached view is only re-laid out. A detached one, for which getWindowVisibility()
        // reports GONE, is added to the window manager.
        if (getWindowVisibility() != GONE) {
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            try {
                // Exceptions from addView are caught and printed, so a failed show() leaves the
                // view detached without telling the caller.
                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void dismiss() {
        if (getWindowVisibility() != GONE) {
            try {
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Offsets are reset only after an attached view is removed, so the next show() places
            // it back at the bottom-start corner.
            layoutParams.y = 0;
            layoutParams.x = 0;

        }
    }

    public PopupListener getPopupListener() {
        return popupListener;
    }

    public void setPopupListener(PopupListener popupListener) {
        this.popupListener = popupListener;
    }

    /**
     * Callbacks for taps on the popup body and on its close view, invoked from the click listeners
     * set in the constructor.
     */
    public interface PopupListener {
        void onContentClick();

        void onCloseClick();
    }

}
