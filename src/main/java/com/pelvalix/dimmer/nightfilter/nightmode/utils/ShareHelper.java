package com.pelvalix.dimmer.nightfilter.nightmode.utils;

import android.content.Context;

import com.daltedex.colibrow.sharekits.ShareNavigator;
import com.daltedex.colibrow.sharekits.channel.facebook.FacebookParam;
import com.daltedex.colibrow.sharekits.channel.instagram.InstagramParam;
import com.daltedex.colibrow.sharekits.channel.others.OtherParam;
import com.daltedex.colibrow.sharekits.channel.twitter.TwitterParam;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelvalix.dimmer.nightfilter.nightmode.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shares the app's store page through the share kit.
 */
public class ShareHelper {

    public static void shareToFacebook(Context context) {
        FacebookParam param = new FacebookParam();
        param.setLinkUrl(getStoreUrl(context));
        ShareNavigator.get().startFacebookPictureShare(context, param);
    }

    public static void shareToTwitter(Context context) {
        try {
            // new URL throws only on a malformed address. In that case no share is started.
            TwitterParam param = new TwitterParam(new URL(getStoreUrl(context)), null, context.getString(R.string.app_name));
            ShareNavigator.get().startTwitterLinkShare(context, param);
        } catch (MalformedURLException e) {
            // The failure is only logged; the caller is not told.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Instagram takes a picture only: the app's logo.
     */
    public static void shareToInstagram(Context context) {
        String logoUri = "android.resource://" + context.getPackageName() + "/" + R.mipmap.icon_logo;
        ShareNavigator.get().startInstagramShare(context, new InstagramParam(logoUri));
    }

    public static void shareApp(Context context) {
        String appName = context.getString(R.string.app_name);
        // The text is the app name, a space, then the web store URL.
        ShareNavigator.get().startOtherShare(context, new OtherParam(appName, appName + " " + getStoreUrl(context), null));
    }

    /**
     * Uses the https address rather than market:, so any receiving app can open the link.
     */
    private static String getStoreUrl(Context context) {
        return ScreenUtils.PLAY_STORE_URL + context.getPackageName();
    }
}
