/*
 * A full-screen overlay popup for a timer reminder. The constructor inflates timer_popup_layout
 * into this frame, prepares the window parameters and wires the buttons. The turn-on button hides
 * the popup, records a usage event and opens WelcomeActivity, while the close button only hides
 * it. show() adds or updates the overlay window and hide() removes it, and both print and swallow
 * window manager failures.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.WelcomeActivity;

public final class TimerPopUpView extends FrameLayout {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private final TextView contentText;

    public TimerPopUpView(Context context) {
        super(context);
        // Inflating comes first so the findViewById lookups below find the layout's children.
        inflate(context, R.layout.timer_popup_layout, this);
        initWindow();

        Button turnOnBtn = findViewById(R.id.turn_on_btn);
        turnOnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding first removes the overlay before the event is recorded and the activity
                // starts, so the popup does not stay on top of it.
                hide();
                bbase.usage().record("timer_balloon_click", DefaultFlag.getValue());
                WelcomeActivity.start(getContext(), true);
            }
        });
        View closeBtn = findViewById(R.id.close);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // The reminder text is set here from a string resource, replacing whatever text the layout
        // supplies.
        contentText = findViewById(R.id.content);
        contentText.setText(getContext().getString(R.string.timer_reminder_push));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void initWindow() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // Match-parent size with centre gravity makes the window cover the screen, so the inflated
        // layout decides where its content appears.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Without key focus, key input goes to whatever focusable window lies behind this one.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.format = PixelFormat.TRANSPARENT;
    }

    public void show() {
        // getWindowVisibility() reports GONE while the view is not attached, so an attached popup
        // is updated and a detached one is added; exceptions are printed and swallowed.
        if (getWindowVisibility() != GONE) {
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            try {
                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void hide() {
        if (getWindowVisibility() != View.GONE) {
            try {
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Clears any offset so the next show starts at the centred position.
            layoutParams.x = layoutParams.y = 0;
        }
    }
}
