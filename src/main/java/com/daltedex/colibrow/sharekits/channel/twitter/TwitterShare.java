/*
 * Builds a tweet composer from a parameter object, either with an image and a link or with the
 * link alone, and finishes the hosting activity right after showing it. When the given description
 * is null or empty, the text falls back to a default string resource.
 */
package com.daltedex.colibrow.sharekits.channel.twitter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.daltedex.colibrow.sharekits.R;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.URL;

public class TwitterShare {
    private Activity mActivity;
    private URL mLinkUrl;
    private Uri mFileUri;
    private String mDescription;

    public TwitterShare(Activity activity, TwitterParam twitterParam) {
        mActivity = activity;
        mLinkUrl = twitterParam.mLinkUrl;
        // A null file string leaves mFileUri null.
        if (twitterParam.mFileUri != null)
            mFileUri = Uri.parse(twitterParam.mFileUri);
        mDescription = TextUtils.isEmpty(twitterParam.mDescription) ?
                mActivity.getResources().getString(R.string.share_default_description) :
                twitterParam.mDescription;
    }

    public void shareBigPicture() {
        if (mFileUri != null) {
            new TweetComposer.Builder(mActivity)
                    .text(mDescription)
                    .image(mFileUri)
                    .url(mLinkUrl)
                    .show();
        }
        // This is reached even when mFileUri is null and no composer was shown, so the activity
        // still closes.
        mActivity.finish();
    }

    public void shareLink() {
        new TweetComposer.Builder(mActivity)
                .text(mDescription)
                .url(mLinkUrl)
                .show();
        mActivity.finish();
    }
}
