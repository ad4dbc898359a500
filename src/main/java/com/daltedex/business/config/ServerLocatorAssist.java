package com.daltedex.business.config;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.tark.serverlocating.AbsServerLocatorAssist;

/**
 * Hands the host application to the server locator.
 */
public class ServerLocatorAssist extends AbsServerLocatorAssist {

    @Override
    public Context getContext() {
        // Null until bbase.Ext.initBBaseApp has run.
        return bbase.app();
    }
}
