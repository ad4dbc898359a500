package com.daltedex.presentation.service.config;

import android.os.HandlerThread;

/**
 * The thread that the presentation config work (update requests) runs on, started once.
 */
public class PresentConfigHandler {

    public static final HandlerThread sThread = new HandlerThread("present-config");

    static {
        sThread.start();
    }
}
