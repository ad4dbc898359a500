/*
 * Keeps one static web opener, registers it with bbase.Ext, and opens URLs through TpWebComponent
 * with bbase.app() as the context. init builds a default custom-tab builder, and the setters swap
 * the builder, the fallback and a page setting. Each open call reads whatever is set at that
 * moment and builds a fresh intent from the builder; when no setting is set, it creates a
 * WebViewSettingImpl for that URL.
 */
package com.daltedex.business.webview;

import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.daltedex.tpwebcomponent.TpWebComponent;
import com.daltedex.tpwebcomponent.customtabhelper.CustomTabActivityHelper;

public class WebViewManagerImpl implements WebViewManager {

    public static final Object lock = new Object();
    private static WebViewManagerImpl sInstance;

    private CustomTabsIntent.Builder mBuilder;

    private CustomTabActivityHelper.CustomTabFallback mCustomTabFallback;

    private TpWebComponent.IWebViewSetting mIWebViewSetting;

    /**
     * Creates the instance on the first call only, but hands it to bbase.Ext on every call, so a
     * later call just registers the same object again.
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

    private WebViewManagerImpl() {
        init();
    }

    @Override
    public void init() {
        // Replaces any builder given through setTabBuilder, so calling init again discards a
        // custom builder.
        mBuilder = new CustomTabsIntent.Builder();
        mBuilder.setShowTitle(true);
        mBuilder.addDefaultShareMenuItem();
        mBuilder.setToolbarColor(ContextCompat.getColor(bbase.app(), R.color.colorPrimary));
    }

    @Override
    public void open(String url) {
        // Without a setting given, each call builds one for its own URL.
        TpWebComponent.IWebViewSetting setting = mIWebViewSetting != null ? mIWebViewSetting : new WebViewSettingImpl(url);
        // build() runs on every call, so edits made to the builder returned by getTabBuilder take
        // effect on the next open. The fallback is passed as null until setCustomTabFallback is
        // called.
        TpWebComponent.getInst().open(bbase.app(), mBuilder.build(), Uri.parse(url), mCustomTabFallback, setting);
    }

    @Override
    public CustomTabsIntent.Builder getTabBuilder() {
        return mBuilder;
    }

    @Override
    public void openUseDefaultWebView(String url) {
        TpWebComponent.IWebViewSetting setting = mIWebViewSetting != null ? mIWebViewSetting : new WebViewSettingImpl(url);
        TpWebComponent.getInst().open(bbase.app(), url, setting);
    }

    @Override
    public void setTabBuilder(CustomTabsIntent.Builder builder) {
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
