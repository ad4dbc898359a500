package com.daltedex.tpwebcomponent.defaultwebview;

import android.webkit.WebView;

/**
 * Part of the web component's replacement: hears the web view activity's life.
 */
public interface TpWebComponentCallBack {
    void onLoaded();

    void onOpened(DefaultWebviewActivity activity, WebView webView);

    void onWebPageFinished(String url, long loadMillis);

    void onWebviewDestroyed();

    void onWebviewPaused();

    void onWebviewResume();
}
