package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;

/**
 * Stand-in for Twitter Kit's tweet composer (not served by any registry): it hands the tweet to
 * the Twitter app when one is installed, else opens the web composer in a browser.
 */
public class TweetComposer {

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=%s&url=%s";

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            // A null or second value is taken here, as with url and image; Twitter Kit's Builder
            // throws on either.
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public void show() {
            context.startActivity(createIntent());
        }

        Intent createIntent() {
            String urlText = url == null ? "" : url.toString();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(urlText) ? text : text + " " + urlText);
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                if (TWITTER_PACKAGE.equals(info.activityInfo.packageName)) {
                    return intent.setClassName(TWITTER_PACKAGE, info.activityInfo.name);
                }
            }
            return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(WEB_INTENT,
                    Uri.encode(text == null ? "" : text), Uri.encode(urlText))));
        }
    }
}
