package com.daltedex.business.func.applink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

/**
 * Deferred deep links (install referrer, then Facebook's deferred app link), behind
 * bbase.applink().
 */
public interface AppLinkManager {

    /**
     * Registered and initialised by bbase.Ext.initBBaseApp.
     */
    void init();

    HashMap<String, String> getInstallReferrerData();

    Uri getTargetUri();

    boolean handleDeferredDeepLink(Context context);

    void resetHandleState();
}
