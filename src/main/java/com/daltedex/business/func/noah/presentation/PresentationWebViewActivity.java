/*
 * Shows an SDK-supplied page in a full-screen WebView with JavaScript and DOM storage turned on.
 * The user's auth token is passed both as a cookie and as an auth_token query parameter. onCreate
 * reads the url and title from the intent and attaches the token, or asks Activator to activate
 * when there is none. It then adds a thin bar along the top whose width follows load progress, and
 * loads the url. The SDK is told when the page is opened and once when progress first reaches
 * 100%. mailto links become an email send intent, and other non-http links are handed to other
 * apps.
 */
package com.daltedex.business.func.noah.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.daltedex.business.R;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.presentation.sdk.PresentationManager;

public class PresentationWebViewActivity extends Activity {

    /**
     * The target page; setupToken appends the token to it before loadUrl runs.
     */
    private String mUrl;
    /**
     * Cookie string built lazily by getCookie and reused on later calls.
     */
    private String mCookie;
    private View mProcessBar;
    private RelativeLayout mLayout;
    WebView mWebView;
    private int mScreenWidth;
    /**
     * Ensures webPageLoaded fires only once per activity, even if progress reaches 100 again on
     * later navigations.
     */
    private boolean mLoadedMsgSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView must exist before parseIntent runs, because parseIntent attaches its
        // WebViewClient.
        mWebView = new WebView(PresentationWebViewActivity.this);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // parseIntent may call requestWindowFeature, which must run before setContentView.
        parseIntent();
        setContentView(R.layout.presentation_webview_layout);
        mLayout = findViewById(R.id.layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mLayout.addView(mWebView, params);

        // With no token, activation is started and the page loads without the token, because this
        // activity does not wait for activation.
        String token = TokenProvider.getToken(this);
        if (TextUtils.isEmpty(token)) {
            Activator.getInstance(this).activate();
        } else {
            setupToken(token);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ViewGroup.LayoutParams params = mProcessBar.getLayoutParams();
                // The bar width scales with progress; for example, a 1080 px screen at 40% gives
                // 432 px.
                params.width = (mScreenWidth * newProgress / 100);
                mProcessBar.setLayoutParams(params);
                if (newProgress == 100) {
                    mLayout.removeView(mProcessBar);
                }
                if (newProgress == 100 && !mLoadedMsgSent) {
                    PresentationManager.webPageLoaded(mUrl);
                    mLoadedMsgSent = true;
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // This must run before loadUrl so that the bar exists when the first progress callback
        // arrives.
        initProgressBar();
        mWebView.loadUrl(mUrl);
    }

    private void initProgressBar() {
        mProcessBar = new View(this);
        mProcessBar.setBackgroundColor(getResources().getColor(R.color.web_progress_color));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 equals RelativeLayout.TRUE, which pins the bar to the top-left corner.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        params.height = getResources().getDimensionPixelOffset(R.dimen.web_process_bar_height);
        // The bar starts at zero width and grows in onProgressChanged.
        params.width = 0;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mLayout.addView(mProcessBar, params);
    }

    private void setupToken(String token) {
        if (TextUtils.isEmpty(mUrl)) return;
        // The cookie is set on the original url, before the query parameter is appended.
        syncCookies(this, mUrl, getCookie());
        if (mUrl.contains("?")) {
            mUrl += "&auth_token=" + token;
        } else {
            mUrl += "?auth_token=" + token;
        }
    }

    private void parseIntent() {

        Intent intent = getIntent();
        mUrl = intent.getStringExtra(PresentationClient.EXTRA_STRING_URL);

        if (TextUtils.isEmpty(mUrl)) {
            finish();
        }

        String title = intent.getStringExtra(PresentationClient.EXTRA_STRING_TITLE);

        // Without a title the title bar is removed, and any failure from requestWindowFeature is
        // swallowed.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
            }
        }
        PresentationManager.webPageOpened(mUrl);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A mailto link becomes an ACTION_SEND email intent, filled with the link's
                // recipient, cc, subject and body.
                if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
                    i.setType("message/rfc822");
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                        // Returning false when no app takes the link lets the WebView try to load
                        // it itself.
                        return false;
                    }
                } else if (!url.startsWith("http")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    // http and https links load in this same WebView, so onBackPressed can step
                    // back through them.
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers pauses timers for every WebView in the process, not just this one.
        if (mWebView != null)
            mWebView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.resumeTimers();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history and only closes the activity when there is
        // no history left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private String getCookie() {
        if (TextUtils.isEmpty(mCookie)) {
            String token = TokenProvider.getToken(this);
            if (!TextUtils.isEmpty(token)) {
                // The cookie is scoped to path "/", so it is sent for every path on the page's
                // host.
                mCookie = "auth_token=" + token + ";path=/";
            }
        }
        return mCookie;
    }

    private void syncCookies(Context context, String url, String value) {
        // CookieSyncManager is created before use, and sync flushes the cookie so the WebView sees
        // it before loading.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, value);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent and destroyed, and the field is cleared so the
        // null checks in the other callbacks skip it.
        if (mWebView != null) {
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeAllViews();
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
