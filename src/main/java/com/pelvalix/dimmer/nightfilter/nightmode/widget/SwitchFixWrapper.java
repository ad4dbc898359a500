/*
 * Wraps one toggle switch chosen by API level: a platform Switch from Android M on and a
 * SwitchCompat below, added as the only child by initSwitch, which each constructor calls. The
 * other methods repeat the same version check, so they reach the field that was created and
 * forward the listener, checked state and toggling to it. getSwitchView hands out that switch as a
 * CompoundButton, their shared supertype, for callers that need the view itself.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

public class SwitchFixWrapper extends FrameLayout {
    private Switch nativeSwitch;
    private SwitchCompat compatSwitch;

    public SwitchFixWrapper(Context context) {
        super(context);
        initSwitch();
    }

    public SwitchFixWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSwitch();
    }

    public SwitchFixWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSwitch();
    }

    private void initSwitch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nativeSwitch = new Switch(getContext());
            addView(nativeSwitch);
        } else {
            compatSwitch = new SwitchCompat(getContext());
            addView(compatSwitch);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != nativeSwitch) {
                nativeSwitch.setOnCheckedChangeListener(listener);
            }
        } else {
            if (null != compatSwitch) {
                compatSwitch.setOnCheckedChangeListener(listener);
            }
        }
    }

    /**
     * Returns whichever switch initSwitch created; the other field stays null.
     */
    public CompoundButton getSwitchView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return nativeSwitch;
        } else {
            return compatSwitch;
        }
    }

    public void setChecked(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != nativeSwitch) {
                nativeSwitch.setChecked(enable);
            }
        } else {
            if (null != compatSwitch) {
                compatSwitch.setChecked(enable);
            }
        }

    }

    /**
     * Returns false when the current branch has no switch, rather than throwing.
     */
    public boolean isSwitchChecked() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != nativeSwitch) {
                return nativeSwitch.isChecked();
            }
        } else {
            if (null != compatSwitch) {
                return compatSwitch.isChecked();
            }
        }
        return false;
    }

    /**
     * Flips the current state through the switch itself, so a listener set by
     * setOnCheckedChangeListener is notified just as with setChecked.
     */
    public void toggleSwitch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != nativeSwitch) {
               nativeSwitch.toggle();
            }
        } else {
            if (null != compatSwitch) {
                compatSwitch.toggle();
            }
        }

    }
}
