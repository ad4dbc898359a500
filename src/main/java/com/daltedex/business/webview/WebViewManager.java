/*
 * Declares a web page opener. Callers configure it through the builder, fallback and page setting
 * setters, then call open to show a URL in a custom tab or openUseDefaultWebView to use the device
 * WebView.
 */
package com.daltedex.business.webview;

import android.support.customtabs.CustomTabsIntent;

import com.daltedex.tpwebcomponent.TpWebComponent;
import com.daltedex.tpwebcomponent.customtabhelper.CustomTabActivityHelper;

public interface WebViewManager {
    /**
     * 初始化
     */
    void init();

    /**
     * 打开一个webview
     *
     * @param url
     */
    void open(String url);

    CustomTabsIntent.Builder getTabBuilder();

    /**
     * 使用设备自带的WebView打开url
     *
     * @param url
     */
    void openUseDefaultWebView(String url);

    /**
     * 在执行open之前需要先设置tabbuilder，如需自定义的话
     *
     * @param builder
     */
    void setTabBuilder(CustomTabsIntent.Builder builder);


    /**
     * 设置一个CustomTab
     *
     * @param customTabFallback
     */
    void setCustomTabFallback(CustomTabActivityHelper.CustomTabFallback customTabFallback);

    /**
     * A setting given here replaces the per-URL default in both open methods.
     */
    void setIWebViewSetting(TpWebComponent.IWebViewSetting iWebViewSetting);

    void destroy();

    /**
     * Just test!
     */
    void doTest();
}
