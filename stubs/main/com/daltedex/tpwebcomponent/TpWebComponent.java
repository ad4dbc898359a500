package com.daltedex.tpwebcomponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.daltedex.tpwebcomponent.customtabhelper.CustomTabActivityHelper;
import com.daltedex.tpwebcomponent.defaultwebview.DefaultWebviewActivity;
import com.daltedex.tpwebcomponent.defaultwebview.TpWebComponentCallBack;

import java.util.Map;

/**
 * Small replacement of the maker's web component library: opens a page in a custom tab of a
 * browser that offers one, else through the fallback given, else in its own web view activity.
 */
public class TpWebComponent {

    private static final TpWebComponent sInst = new TpWebComponent();

    private IWebViewSetting mPendingSetting;

    /**
     * What the web view activity shows and tells about the page.
     */
    public interface IWebViewSetting {
        Map<String, Object> getJsInterfacesMap();

        boolean requestToken();

        TpWebComponentCallBack getCallback();

        String getWebTitle();

        String getUrl();

        String getToken();
    }

    public static TpWebComponent getInst() {
        return sInst;
    }

    public void open(Context context, CustomTabsIntent tabsIntent, Uri uri,
                     CustomTabActivityHelper.CustomTabFallback fallback, final IWebViewSetting setting) {
        CustomTabActivityHelper.openCustomTab(context, tabsIntent, uri, fallback != null ? fallback
                : (ctx, target) -> open(ctx, target.toString(), setting));
    }

    /**
     * Opens the url in the component's own web view activity.
     */
    public void open(Context context, String url, IWebViewSetting setting) {
        mPendingSetting = setting;
        Intent intent = new Intent(context, DefaultWebviewActivity.class);
        intent.putExtra(DefaultWebviewActivity.EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The setting of the page being opened, handed once to its activity.
     */
    public IWebViewSetting takePendingSetting() {
        IWebViewSetting setting = mPendingSetting;
        mPendingSetting = null;
        return setting;
    }
}
