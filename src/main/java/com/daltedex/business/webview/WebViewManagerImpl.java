package com.daltedex.business.webview;

import android.net.Uri;
import android.support.b.c;
import android.support.v4.content.ContextCompat;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.daltedex.tpwebcomponent.TpWebComponent;
import com.daltedex.tpwebcomponent.customtabhelper.CustomTabActivityHelper;

/**
 * Holds one builder, fallback and web view setting shared by every open call until replaced by a
 * setter.
 */
public class WebViewManagerImpl implements WebViewManager {

    public static final Object lock = new Object();
    private static WebViewManagerImpl sInstance;

    private c.a_2 mBuilder;

    private CustomTabActivityHelper.CustomTabFallback mCustomTabFallback;

    private TpWebComponent.IWebViewSetting mIWebViewSetting;

    /**
     * Double-checked creation under lock; every call, including repeated ones, re-registers the
     * same instance with bbase.Ext.
     */
    public static void registerInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new WebViewManagerImpl();
                }
            }
        }
        bbase.Ext.setWebViewManager(sInstance);
    }

    /**
     * The constructor runs init, so getTabBuilder never returns null unless setTabBuilder is given
     * null.
     */
    private WebViewManagerImpl() {
        init();
    }

    @Override
    public void init() {
        // Recreates the builder, dropping any builder set earlier through setTabBuilder.
        mBuilder = new c.a_2();
        mBuilder.a(true);
        mBuilder.a();
        // Colours the tab with the app's colorPrimary, read from the application context.
        mBuilder.a(ContextCompat.getColor(bbase.app(), R.color.colorPrimary));
    }

    @Override
    public void open(String url) {
        // Only the first call builds a setting; it keeps that first URL, so later calls pass a
        // setting whose getUrl and default title still name the first URL.
        if (mIWebViewSetting == null) {
            mIWebViewSetting = new WebViewSettingImpl(url);
        }
        // The builder is built on every call, so changes made to it through getTabBuilder take
        // effect on the next open.
        TpWebComponent.getInst().open(bbase.app(), mBuilder.b(), Uri.parse(url), mCustomTabFallback, mIWebViewSetting);
    }

    @Override
    public c.a_2 getTabBuilder() {
        return mBuilder;
    }

    @Override
    public void openUseDefaultWebView(String url) {
        // Shares the cached setting with open, so whichever method runs first fixes the URL it
        // carries.
        if (mIWebViewSetting == null) {
            mIWebViewSetting = new WebViewSettingImpl(url);
        }
        TpWebComponent.getInst().open(bbase.app(), url, mIWebViewSetting);
    }

    @Override
    public void setTabBuilder(c.a_2 builder) {
        this.mBuilder = builder;
    }

    @Override
    public void setCustomTabFallback(CustomTabActivityHelper.CustomTabFallback customTabFallback) {
        this.mCustomTabFallback = customTabFallback;
    }

    @Override
    public void setIWebViewSetting(TpWebComponent.IWebViewSetting iWebViewSetting) {
        mIWebViewSetting = iWebViewSetting;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void doTest() {
    }

}
