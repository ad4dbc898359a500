package com.daltedex.colibrow.sharekits.channel.others;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.daltedex.colibrow.sharekits.R;

/**
 * Shares text (and a picture when given) through the system chooser, then closes the host
 * activity. Without a param the default share text is sent.
 */
public class OtherShare {
    private final Activity mActivity;
    private final OtherParam mParam;

    public OtherShare(Activity activity, OtherParam param) {
        mActivity = activity;
        mParam = param;
    }

    public void share() {
        // A null param and an empty text both fall back to the default share description.
        String text = mParam == null || TextUtils.isEmpty(mParam.mText)
                ? mActivity.getString(R.string.share_default_description) : mParam.mText;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (mParam != null && !TextUtils.isEmpty(mParam.mFileUri)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mParam.mFileUri));
        } else {
            intent.setType("text/plain");
        }
        mActivity.startActivity(Intent.createChooser(intent, mParam == null ? null : mParam.mTitle));
        // finish() runs whether or not the user picks an app; the outcome of the share is never
        // seen here.
        mActivity.finish();
    }
}
