package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.content.Context;
import android.content.Intent;

import com.pelvalix.dimmer.nightfilter.nightmode.service.FloatingService;

/**
 * Drives the floating dimmer bubble: init starts its service, show and hide put the bubble on and
 * off the screen, clear stops the service.
 */
public enum FloatingServiceLauncher {
    INSTANCE;

    public void initFloating(Context context) {
        // Only starts the service. The bubble stays hidden until a show.
        send(context, FloatingService.ACTION_INIT);
    }

    public void showFloating(Context context) {
        send(context, FloatingService.ACTION_SHOW);
    }

    public void hideFloating(Context context) {
        send(context, FloatingService.ACTION_HIDE);
    }

    public void clearFloating(Context context) {
        // Stopping runs the service's onDestroy, which takes a shown bubble off the screen.
        context.stopService(new Intent(context, FloatingService.class));
    }

    private void send(Context context, String action) {
        context.startService(new Intent(context, FloatingService.class).setAction(action));
    }
}
