package com.daltedex.tpwebcomponent.defaultwebview;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltedex.tpwebcomponent.TpWebComponent;

import java.util.Collections;
import java.util.Map;

/**
 * Part of the web component's replacement: shows one page in a web view, with the setting's
 * title, JavaScript interfaces and token cookie, and tells the setting's callback about it.
 */
public class DefaultWebviewActivity extends Activity {

    public static final String EXTRA_URL = "url";

    private WebView mWebView;
    private TpWebComponentCallBack mCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TpWebComponent.IWebViewSetting setting = TpWebComponent.getInst().takePendingSetting();
        String url = getIntent().getStringExtra(EXTRA_URL);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        Map<String, String> headers = Collections.emptyMap();
        if (setting != null) {
            setTitle(setting.getWebTitle());
            mCallBack = setting.getCallback();
            for (Map.Entry<String, Object> entry : setting.getJsInterfacesMap().entrySet()) {
                mWebView.addJavascriptInterface(entry.getValue(), entry.getKey());
            }
            if (setting.requestToken() && !TextUtils.isEmpty(setting.getToken())) {
                headers = Collections.singletonMap("Cookie", "auth_token=" + setting.getToken());
            }
        }
        final long start = SystemClock.elapsedRealtime();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                if (mCallBack != null) {
                    mCallBack.onWebPageFinished(pageUrl, SystemClock.elapsedRealtime() - start);
                }
            }
        });
        mWebView.loadUrl(url, headers);
        if (mCallBack != null) {
            mCallBack.onOpened(this, mWebView);
            mCallBack.onLoaded();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCallBack != null) {
            mCallBack.onWebviewResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCallBack != null) {
            mCallBack.onWebviewPaused();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
        if (mCallBack != null) {
            mCallBack.onWebviewDestroyed();
        }
    }
}
