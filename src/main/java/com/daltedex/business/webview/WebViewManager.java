package com.daltedex.business.webview;

import android.support.b.c;

import com.daltedex.tpwebcomponent.TpWebComponent;
import com.daltedex.tpwebcomponent.customtabhelper.CustomTabActivityHelper;

/**
 * Contract for opening URLs in a custom tab or the device WebView; a single instance is installed
 * through WebViewManagerImpl.registerInstance.
 */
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

    c.a_2 getTabBuilder();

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
    void setTabBuilder(c.a_2 builder);


    /**
     * 设置一个CustomTab
     *
     * @param customTabFallback
     */
    void setCustomTabFallback(CustomTabActivityHelper.CustomTabFallback customTabFallback);

    /**
     * The setting passed here is used by both open methods in place of one built from the URL.
     */
    void setIWebViewSetting(TpWebComponent.IWebViewSetting iWebViewSetting);

    void destroy();

    /**
     * Just test!
     */
    void doTest();
}
