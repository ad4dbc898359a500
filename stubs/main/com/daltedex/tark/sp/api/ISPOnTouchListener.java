package com.daltedex.tark.sp.api;

import android.view.MotionEvent;

/**
 * Stand-in for the lock-screen SDK's touch listener type: the SDK hands each touch on its screen
 * to the listener that the host gives it (through the hades assist).
 */
public interface ISPOnTouchListener {

    boolean dispatchTouchEvent(MotionEvent event);
}
