package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.widget.Toast;

import com.daltedex.business.bbase;

/**
 * Toasts on the application context, so they outlive the screen that shows them.
 */
public class ToastHelper {

    public static void showToast(String text, int duration) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(bbase.app(), text, duration).show();
    }
}
