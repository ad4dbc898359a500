/*
 * A Dialog that passes every touch event, with its context, to the GDPR_DIALOG processor before
 * normal dispatch, and returns the normal dispatch result unchanged.
 */
package com.daltedex.business.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import com.daltedex.business.anticheat.MotionEventProcessor;

public class AntiCheatDialog extends Dialog {
    public AntiCheatDialog(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        MotionEventProcessor.GDPR_DIALOG.process(getContext(), ev);
        return super.dispatchTouchEvent(ev);
    }
}
