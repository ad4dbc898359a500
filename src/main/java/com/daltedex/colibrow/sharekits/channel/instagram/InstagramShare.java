/*
 * Sends the stored file Uri to a single named app through an ACTION_SEND intent, then closes the
 * hosting activity. The activity is finished on every path: after a successful launch, and also
 * after the not-found toast.
 */
package com.daltedex.colibrow.sharekits.channel.instagram;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.daltedex.colibrow.sharekits.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class InstagramShare {
    private Activity mActivity;
    private Uri mFileUri;

    public InstagramShare(Activity activity, InstagramParam instagramParam) {
        mActivity = activity;
        mFileUri = Uri.parse(instagramParam.getFileUri());
    }

    public void share() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.instagram.android");
            // The MIME type is always image/png, whatever kind of file the Uri actually points to.
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, mFileUri);
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e){
            ThrowableExtension.printStackTrace(e);
            Toast.makeText(mActivity, mActivity.getString(R.string.application_is_not_found), Toast.LENGTH_LONG).show();
        } finally {
            // This runs in finally, so the activity closes whether or not the target app was
            // found. The toast is queued before this point, so it still appears.
            mActivity.finish();
        }
    }
}
