/*
 * Wraps the Facebook SDK for three flows: building link-share content and a ShareDialog, launching
 * an app invite, and logging in with the public_profile read permission. Each flow registers a
 * FacebookCallback on the caller's CallbackManager and translates the SDK's success, cancel and
 * error into the library's ShareCallBack, tagging errors with a ShareStatus code. The
 * CallbackManager only dispatches these results when it is handed the host Activity's activity
 * result, so the Activity passing it in must forward that. The share dialog is created lazily and
 * cached, and the invite flow reads URLs set only by the deprecated two-argument constructor.
 */
package com.daltedex.colibrow.sharekits.channel.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.daltedex.colibrow.sharekits.R;
import com.daltedex.colibrow.sharekits.daltedex.Utils;
import com.daltedex.colibrow.sharekits.pattern.ShareCallBack;
import com.daltedex.colibrow.sharekits.pattern.ShareEntity;
import com.daltedex.colibrow.sharekits.pattern.ShareStatus;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.facebook.share.widget.AppInviteDialog;

import java.util.Arrays;

public class FacebookShare implements ShareEntity {

    /**
     * Created on the first getShareDialog call and reused afterwards, so later calls keep the
     * dialog bound to the first Activity passed in.
     */
    private ShareDialog mShareDialog;
    private LoginManager mLoginManager;
    /**
     * mAppLinkUrl and mPreviewUrl are assigned only in the two-argument constructor; with the
     * no-argument constructor they are still null when doFacebookInvite builds its content.
     */
    private String mAppLinkUrl;
    private String mPreviewUrl;
    private String mTitle;
    private String mDescription;

    public FacebookShare() {
    }

    @Deprecated
    public FacebookShare(FacebookInviteParam facebookInviteParam, Activity activity) {
        // Empty or null param values fall back to string resources, so an invite built this way
        // gets its URLs from resources when the caller leaves them blank.
        this.mAppLinkUrl = TextUtils.isEmpty(facebookInviteParam.appLinkUrl) ?
                activity.getResources().getString(R.string.default_facebook_share_redirect_url)
                : facebookInviteParam.appLinkUrl;
        this.mPreviewUrl = TextUtils.isEmpty(facebookInviteParam.previewUrl) ?
                activity.getResources().getString(R.string.default_facebook_share_preview_url)
                : facebookInviteParam.previewUrl;
    }


    /**
     * Any empty or null hashtag, title or description is replaced by its default string resource,
     * while contentUrl is parsed as given. For example, hashtag "" with title "Hi" yields the
     * default_hashtag resource and the title "Hi".
     */
    public ShareLinkContent getShareLinkContent(Context context, String contentUrl, String hashtag, String title, String description) {
        hashtag = TextUtils.isEmpty(hashtag) ? context.getResources().getString(R.string.default_hashtag) :
                hashtag;
        title = TextUtils.isEmpty(title) ? context.getResources().getString(R.string.share_default_title) :
                title;
        description = TextUtils.isEmpty(description) ? context.getResources().getString(R.string.share_default_description) :
                description;
        return new ShareLinkContent.Builder()
                .setShareHashtag(new ShareHashtag.Builder().setHashtag(
                        hashtag
                ).build())
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(contentUrl))
                .build();
    }

    /**
     * Passes empty title and description, so both take their default resources.
     */
    public ShareLinkContent getShareLinkContent(Context context, String contentUrl, String hashtag) {
        return getShareLinkContent(context, contentUrl, hashtag, "", "");
    }


    /**
     * Returns the dialog with callbacks attached but does not show it; the caller shows the
     * content, and each outcome reaches shareCallback only when it is non-null.
     */
    public ShareDialog getShareDialog(Activity activity, CallbackManager callbackManager, final ShareCallBack<Sharer.Result> shareCallback) {
        if (mShareDialog == null) mShareDialog = new ShareDialog(activity);
        // The dialog is registered with callbackManager under its own request code.
        mShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (shareCallback != null)
                    shareCallback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                if (shareCallback != null)
                    shareCallback.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                // Cancel is forwarded as onCancel, not as a failure.
                if (shareCallback != null)
                    shareCallback.onFailed(ShareStatus.Share_Stauts_Facebook_Share_Error, e);
            }
        }, ShareStatus.Facebook_Sharedialog_Request_Code);
        return mShareDialog;
    }

    @Deprecated
    public void doFacebookInvite(Activity activity, CallbackManager callbackManager, final ShareCallBack<AppInviteDialog.Result> shareCallBack) {
        // Without a network the user sees a toast and the method returns before touching the SDK,
        // so shareCallBack is not invoked on this path.
        if (!Utils.hasNetwork(activity)) {
            Toast.makeText(activity, activity.getString(R.string.no_network), Toast.LENGTH_LONG).show();
            return;
        }
        // When the invite dialog cannot be shown nothing happens at all: no toast and no callback.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(mAppLinkUrl)
                    .setPreviewImageUrl(mPreviewUrl)
                    .build();
            AppInviteDialog inviteDialog = new AppInviteDialog(activity);
            inviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    if (shareCallBack != null)
                        shareCallBack.onSuccess(result);
                }

                @Override
                public void onCancel() {
                    // Unlike share and login, an invite cancel is reported as a failure.
                    if (shareCallBack != null)
                        shareCallBack.onFailed(ShareStatus.Share_Stauts_Cancel_Facebook_Invite, null);
                }

                @Override
                public void onError(FacebookException e) {
                    if (shareCallBack != null)
                        shareCallBack.onFailed(ShareStatus.Share_Stauts_Facebook_Invite_Error, e);
                }
            });
            AppInviteDialog.show(activity, content);

        }
    }

    public void doLogin(Activity activity, CallbackManager callbackManager, final ShareCallBack<LoginResult> shareCallBack) {
        // LoginManager is an SDK singleton, so each doLogin call registers its callback on the
        // same shared manager.
        mLoginManager = LoginManager.getInstance();
        mLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("facebookShare", " Login onSuccess" + loginResult);
                // Unlike the share and invite callbacks, shareCallBack is called here without a
                // null check, so callers of doLogin must pass a non-null one.
                shareCallBack.onSuccess(loginResult);
            }

            @Override
            public void onCancel() {
                Log.e("facebookShare", " Login onCancel");
                shareCallBack.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("facebookShare", " Login onError" + error.toString());
                shareCallBack.onFailed(ShareStatus.Share_Stauts_Facebook_Login_Error, error);
            }
        });
        // Starts the login UI; the outcome arrives later through callbackManager into the callback
        // registered just above, which is why registration comes first.
        mLoginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }
}
