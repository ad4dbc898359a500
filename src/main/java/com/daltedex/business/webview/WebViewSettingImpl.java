/*
 * Supplies a minimal page setting for one URL: no JavaScript interfaces, no token, a callback that
 * ignores every event, and a title that falls back to the URL until setTitle gives one.
 */
package com.daltedex.business.webview;

import android.webkit.WebView;

import com.daltedex.tpwebcomponent.TpWebComponent;
import com.daltedex.tpwebcomponent.defaultwebview.DefaultWebviewActivity;
import com.daltedex.tpwebcomponent.defaultwebview.TpWebComponentCallBack;

import java.util.HashMap;
import java.util.Map;

public class WebViewSettingImpl implements TpWebComponent.IWebViewSetting {

    private String url;

    private String title;

    public WebViewSettingImpl(String url) {
        this.url = url;
    }

    @Override
    public Map<String, Object> getJsInterfacesMap() {
        // A new empty map on each call, so nothing a caller adds to it is kept.
        return new HashMap<>();
    }

    @Override
    public boolean requestToken() {
        return false;
    }

    @Override
    public TpWebComponentCallBack getCallback() {
        // Each call returns a new callback whose handlers all do nothing.
        return new TpWebComponentCallBack() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onOpened(DefaultWebviewActivity defaultWebviewActivity, WebView webView) {

            }

            @Override
            public void onWebPageFinished(String url, long loadMillis) {

            }

            @Override
            public void onWebviewDestroyed() {

            }

            @Override
            public void onWebviewPaused() {

            }

            @Override
            public void onWebviewResume() {

            }
        };
    }

    @Override
    public String getWebTitle() {
        // Only null triggers the fallback: with no setTitle call the constructor's url is
        // returned, while setTitle("") yields an empty title.
        if (title == null) {
            return this.url;
        }
        return title;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getToken() {
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
