/*
 * Runs one share or Facebook login per launch and returns its outcome to the caller as the
 * activity result. onCreate reads the channel code and, on Android M and up, asks for storage read
 * permission; doShareActions then dispatches to the matching Facebook, Twitter, Instagram or other
 * sharer with the serialized param from CHANNEL_PARAMS. Facebook flows register callbacks on one
 * shared CallbackManager, which onActivityResult feeds. Those callbacks log to the data collector,
 * dismiss the spinner and finish through the result helpers, which pair a ShareStatus or SDK code
 * with an optional data intent.
 */
package com.daltedex.colibrow.sharekits;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.colibrow.sharekits.channel.facebook.FacebookInviteParam;
import com.daltedex.colibrow.sharekits.channel.facebook.FacebookParam;
import com.daltedex.colibrow.sharekits.channel.facebook.FacebookShare;
import com.daltedex.colibrow.sharekits.channel.instagram.InstagramParam;
import com.daltedex.colibrow.sharekits.channel.instagram.InstagramShare;
import com.daltedex.colibrow.sharekits.channel.others.OtherParam;
import com.daltedex.colibrow.sharekits.channel.others.OtherShare;
import com.daltedex.colibrow.sharekits.channel.twitter.TwitterParam;
import com.daltedex.colibrow.sharekits.channel.twitter.TwitterShare;
import com.daltedex.colibrow.sharekits.daltedex.Utils;
import com.daltedex.colibrow.sharekits.pattern.ShareCallBack;
import com.daltedex.colibrow.sharekits.pattern.ShareStatus;
import com.daltedex.colibrow.sharekits.pattern.UploadCallback;
import com.daltedex.colibrow.sharekits.record.IDataCollect;
import com.daltedex.colibrow.sharekits.utils.UploadBitmapUtils;
import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 因为 Facebook 的 CallbackManager 需要传递信息到 Activity，所以，需要在这个 Activity 中处理分享相关的内容。
 */
public class ShareActivity extends AppCompatActivity {
    /**
     * Stays -1 when the launching intent has no CHANNEL_TYPE extra, which onCreate treats as
     * nothing to do.
     */
    private int mChannelCode = -1;

    /**
     * Created on first use by getCallbackManager; every Facebook flow and onActivityResult must
     * share this one instance so SDK results reach the callbacks registered on it.
     */
    private CallbackManager mCallbackManager;

    /**
     * Captured once in onCreate, so a collector set on ShareInst afterwards is not seen by this
     * activity.
     */
    private IDataCollect mDataCollect;

    /**
     * Built lazily by getProgressDialog so that show and each later dismiss act on the same
     * dialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Matched in onRequestPermissionsResult to resume the share after the user answers.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataCollect = ShareInst.get().getDataCollect();
        // The channel code picks the branch in doShareActions: 4 login, 5 invite, 6 link, 0 photo
        // link, 1 and 7 Twitter, 2 Instagram, 3 others.
        mChannelCode = getIntent().getIntExtra(Constants.CHANNEL_TYPE, -1);
        // With no channel the activity finishes without calling setResult, so the caller gets the
        // platform default RESULT_CANCELED and no data.
        if (mChannelCode == -1) {
            finish();
            return;
        }
        // Below M the permission is granted at install time, so the share starts at once. From M
        // it is checked at runtime for every channel, login included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The share is deferred here: onRequestPermissionsResult runs doShareActions only
                // if the grant succeeds.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
            } else {
                doShareActions();
            }
        } else {
            doShareActions();
        }
    }

    /**
     * Each case casts CHANNEL_PARAMS to its own param type, so the caller must supply the type
     * that matches the code. A code with no case, or a null param in cases 5, 6, 0, 1, 7 and 2,
     * starts no share and leaves the activity open without a result.
     */
    private void doShareActions() {
        switch (mChannelCode) {
            case 4:
                // Login reads no params. Success returns the access token through
                // setLoginSuccessResult, and failure returns the exception text as data.
                new FacebookShare().doLogin(this, getCallbackManager(), new ShareCallBack<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        mDataCollect.putData("Facebook_Login_Status", "Share_Stauts_Facebook_Login_Success ");
                        setLoginSuccessResult(ShareStatus.Share_Stauts_Facebook_Login_Success, loginResult);
                    }

                    @Override
                    public void onCancel() {
                        mDataCollect.putData("Facebook_Login_Status", "Share_Stauts_Cancel_Facebook_Login ");
                        setCancelResult(ShareStatus.Share_Stauts_Cancel_Facebook_Login);
                    }

                    @Override
                    public void onFailed(int errorCode, Exception e) {
                        mDataCollect.putData("Facebook_Login_Status", "Share_Stauts_Facebook_Login_Error " + e.toString());
                        setFailResult(ShareStatus.Share_Stauts_Facebook_Login_Error, e.toString());
                    }
                });
                break;
            case 5:
                // Invite results are 10000 success, 10001 cancel and 10002 failure.
                FacebookInviteParam inviteParam = (FacebookInviteParam) getIntent().getSerializableExtra(Constants.CHANNEL_PARAMS);
                if (inviteParam != null) {
                    new FacebookShare(inviteParam, this).doFacebookInvite(this, getCallbackManager(), new ShareCallBack<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            setSuccessResult(ShareStatus.Share_Stauts_Facebook_Invite_Success);
                        }

                        @Override
                        public void onCancel() {
                            setCancelResult(ShareStatus.Share_Stauts_Cancel_Facebook_Invite);
                        }

                        @Override
                        public void onFailed(int errorCode, Exception e) {
                            // Unlike the other Facebook flows, the SDK's errorCode itself becomes
                            // the result code, and String.valueOf turns a null exception into the
                            // text "null" rather than throwing.
                            setFailResult(errorCode, String.valueOf(e));
                        }
                    });
                }
                break;
            case 6:
                // The spinner cannot be cancelled and is dismissed only by a share callback or by
                // content that fails to build (30002), so a null param leaves it showing.
                getProgressDialog().show();
                FacebookParam param = (FacebookParam) getIntent().getSerializableExtra(Constants.CHANNEL_PARAMS);
                if (param != null) {
                    final FacebookShare share = new FacebookShare();
                    // The dialog is created with the shared callback manager before show, so the
                    // result later delivered to onActivityResult reaches these callbacks.
                    final ShareDialog shareDialog = share.getShareDialog(this, getCallbackManager(), new ShareCallBack<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            mDataCollect.putData("Facebook_Share_Status", "Share_Stauts_Facebook_Share_Success ");
                            getProgressDialog().dismiss();
                            setSuccessResult(ShareStatus.Share_Stauts_Facebook_Share_Success);
                        }

                        @Override
                        public void onCancel() {
                            mDataCollect.putData("Facebook_Share_Status", "Share_Stauts_Cancel_Facebook_Share ");
                            getProgressDialog().dismiss();
                            setCancelResult(ShareStatus.Share_Stauts_Cancel_Facebook_Share);
                        }

                        @Override
                        public void onFailed(int errorCode, Exception e) {
                            mDataCollect.putData("Facebook_Share_Status", "Share_Stauts_Facebook_Share_Error " + e.toString());
                            getProgressDialog().dismiss();
                            setFailResult(ShareStatus.Share_Stauts_Facebook_Share_Error, e.toString());
                        }
                    });
                    try {
                        String hashTag = param.getHashTag();
                        // TextUtils.isEmpty is true for null as well, so a null or empty hashtag
                        // is passed as ""; otherwise the hashtag itself is used.
                        if (TextUtils.isEmpty(hashTag)) {
                            shareDialog.show(share.getShareLinkContent(this, param.getLinkUrl(), ""));
                        } else {
                            shareDialog.show(share.getShareLinkContent(this, param.getLinkUrl(), hashTag));
                        }
                    } catch (Exception e) {
                        // Content that cannot be built or shown never reaches the callbacks, so
                        // the spinner is dismissed and the failure is reported here.
                        ThrowableExtension.printStackTrace(e);
                        getProgressDialog().dismiss();
                        setFailResult(ShareStatus.Share_Stauts_Facebook_Share_Error, e.toString());
                    }
                }
                break;
            case 0:
                // The spinner covers the upload below and is dismissed by the share callbacks or
                // by the upload failure paths.
                getProgressDialog().show();

                // The fallback link is the campaign server address for the stored region, then
                // default_server_local, then the default image URL whose format resource is filled
                // with the image host for that same region.
                int serverRegion = Utils.getServerRegion(this);
                String imgHostAddress = Utils.getPicAddress(this, serverRegion);
                String defaultUrlFormat = getResources().getString(R.string.campaign_default_share_img_url);
                String baseDefaultUrl = String.format(defaultUrlFormat, imgHostAddress);
                String imgBaseUrl = Utils.getCampaignServerAddress(this, serverRegion) + getResources().getString(R.string.default_server_local);
                String defaultUrl = imgBaseUrl + baseDefaultUrl;

                final FacebookParam sharePhotoParam = (FacebookParam) getIntent().getSerializableExtra(Constants.CHANNEL_PARAMS);
                if (sharePhotoParam != null) {
                    // Empty title or description fall back to string resources; both are appended
                    // URL-encoded, so characters like & or spaces keep the link whole.
                    final String title = TextUtils.isEmpty(sharePhotoParam.getTitle()) ? getResources().getString(R.string.share_default_title) : sharePhotoParam.getTitle();
                    final String description = TextUtils.isEmpty(sharePhotoParam.getDescription()) ? getResources().getString(R.string.share_default_description) : sharePhotoParam.getDescription();
                    // Used only if the upload fails or throws; it carries the same encoded title
                    // and description suffix that a successful upload link gets.
                    final String defaultUri = defaultUrl + "&title=" + Uri.encode(title) + "&description=" + Uri.encode(description);
                    final FacebookShare facebookShare = new FacebookShare();
                    Log.e("Facebook_Share_Status", "Facebook_Share_Dialog_Show");
                    // Created before the upload starts, so the upload callbacks can show it once a
                    // link is known.
                    final ShareDialog shareDialog = facebookShare.getShareDialog(this, getCallbackManager(), new ShareCallBack<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            mDataCollect.putData("Facebook_Share_Status", "Share_Stauts_Facebook_Share_Success");
                            getProgressDialog().dismiss();
                            setSuccessResult(ShareStatus.Share_Stauts_Facebook_Share_Success);
                        }

                        @Override
                        public void onCancel() {
                            mDataCollect.putData("Facebook_Share_Status", "Share_Stauts_Cancel_Facebook_Share");
                            getProgressDialog().dismiss();
                            setCancelResult(ShareStatus.Share_Stauts_Cancel_Facebook_Share);
                        }

                        @Override
                        public void onFailed(int errorCode, Exception e) {
                            mDataCollect.putData("Facebook_Share_Status", "Share_Stauts_Facebook_Share_Error " + e.toString());
                            getProgressDialog().dismiss();
                            setFailResult(ShareStatus.Share_Stauts_Facebook_Share_Error, e.toString());
                        }
                    });
                    // Read once and captured by the upload callbacks, which may run after this
                    // method returns.
                    final String hashTag = sharePhotoParam.getHashTag();

                    // Uploads the local image at getFilePath with getValidToken to get a shareable
                    // link. Each outcome shows the same dialog, with the uploaded link on success
                    // and defaultUri otherwise.
                    UploadBitmapUtils.getLocalBitmapLink(ShareActivity.this, sharePhotoParam.getFilePath(), sharePhotoParam.getValidToken(), new UploadCallback<String, String>() {
                        @Override
                        public void onSuccess(String result, String quote) {
                            // With no hashtag, the quote returned by the upload becomes the third
                            // argument of getShareLinkContent; a hashtag, when present, takes that
                            // place instead.
                            String url = result + "&title=" + Uri.encode(title) + "&description=" + Uri.encode(description);
                            mDataCollect.putData("Facebook_Share_Status", "Facebook_Share_Dialog_Show");
                            try {
                                if (TextUtils.isEmpty(hashTag)) {
                                    shareDialog.show(facebookShare.getShareLinkContent(ShareActivity.this, url, quote));
                                } else {
                                    shareDialog.show(facebookShare.getShareLinkContent(ShareActivity.this, url, hashTag));
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                                // A dialog that cannot be shown after a successful upload fails
                                // the share and dismisses the spinner here.
                                getProgressDialog().dismiss();
                                setFailResult(ShareStatus.Share_Stauts_Facebook_Share_Error, e.toString());
                            }
                        }

                        @Override
                        public void onFailed(int code) {
                            mDataCollect.putData("Facebook_Share_Status", "Share_Stauts_Facebook_Share_Error " + code);
                            try {
                                if (TextUtils.isEmpty(hashTag)) {
                                    shareDialog.show(facebookShare.getShareLinkContent(ShareActivity.this, defaultUri, ""));
                                } else {
                                    shareDialog.show(facebookShare.getShareLinkContent(ShareActivity.this, defaultUri, hashTag));
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                                // Showing the fallback can also throw; the share then fails here,
                                // and the dismiss below still runs afterwards.
                                setFailResult(ShareStatus.Share_Stauts_Facebook_Share_Error, e.toString());
                            }
                            // On failure the dialog is shown with the fallback link and the
                            // spinner dismissed, but the activity stays open for the share
                            // callback (a dialog that cannot be shown fails with 30002).
                            getProgressDialog().dismiss();
                        }

                        @Override
                        public void onException(int code, Exception e) {
                            // Same handling as onFailed, with the exception text added to the
                            // logged value.
                            mDataCollect.putData("Facebook_Share_Status", "Share_Stauts_Facebook_Share_Exception " + code + " " + e.toString());
                            try {
                                if (TextUtils.isEmpty(hashTag)) {
                                    shareDialog.show(facebookShare.getShareLinkContent(ShareActivity.this, defaultUri, ""));
                                } else {
                                    shareDialog.show(facebookShare.getShareLinkContent(ShareActivity.this, defaultUri, hashTag));
                                }
                            } catch (Exception e1) {
                                ThrowableExtension.printStackTrace(e1);
                                setFailResult(ShareStatus.Share_Stauts_Facebook_Share_Error, e1.toString());
                            }
                            getProgressDialog().dismiss();
                        }
                    });
                }
                break;
            case 1:
                TwitterParam twitterParam = (TwitterParam) getIntent().getSerializableExtra(Constants.CHANNEL_PARAMS);
                // Only a missing link gets the store URL from default_gp_url; a link the caller
                // supplied is kept.
                if (twitterParam != null && twitterParam.getLinkUrl() == null) {
                    //如果编辑的 Link Url 为空，加一个 GP 应用商店地址
                    try {
                        twitterParam.setLinkUrl(new URL(getString(R.string.default_gp_url)));
                    } catch (MalformedURLException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                if (twitterParam != null) {
                    new TwitterShare(this, twitterParam).shareBigPicture();
                }
                break;
            case 7:
                TwitterParam twitterLinkParam = (TwitterParam) getIntent().getSerializableExtra(Constants.CHANNEL_PARAMS);
                if (twitterLinkParam != null) {
                    // The link channel shares the param as given, with no default link.
                    new TwitterShare(this, twitterLinkParam).shareLink();
                }
                break;
            case 2:
                InstagramParam instagramParam = (InstagramParam) getIntent().getSerializableExtra(Constants.CHANNEL_PARAMS);
                if (instagramParam != null) {
                    new InstagramShare(this, instagramParam).share();
                }
                break;
            case 3:
                OtherParam otherParam = (OtherParam) getIntent().getSerializableExtra(Constants.CHANNEL_PARAMS);
                new OtherShare(this, otherParam).share();
                break;
        }
    }

    /**
     * Lazily creates the one CallbackManager shared by every Facebook flow in this activity and by
     * onActivityResult.
     */
    public CallbackManager getCallbackManager() {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        return mCallbackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded, so the Facebook login, share and invite dialogs
        // launched from here get their outcome through the callbacks registered on this manager.
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled; results for other codes are ignored.
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doShareActions();
                } else {
                    // A denied or cancelled request ends the share with Share_Fail_No_Permission
                    // and NO_READ_PERMISSION_FAILS as the result text.
                    setFailResult(ShareStatus.Share_Fail_No_Permission, Constants.NO_READ_PERMISSION_FAILS);
                }
                return;
            }
        }
    }

    /**
     * Puts the error text under ACTIVITY_RESULT_DATA and finishes, so the caller's
     * onActivityResult sees resultCode and that text. resultCode is a ShareStatus value, or for
     * the invite flow the SDK's own error code.
     */
    void setFailResult(int resultCode, String result) {
        Intent intent = new Intent();
        intent.putExtra(Constants.ACTIVITY_RESULT_DATA, result);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Sets only the code, with no data intent, then finishes; setCancelResult below differs only
     * in the code it is given.
     */
    void setSuccessResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    void setCancelResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * Puts loginResult.getAccessToken() in the result under LOGIN_RESULT_DATA and finishes.
     */
    void setLoginSuccessResult(int resultCode, LoginResult loginResult) {
        Intent intent = new Intent();
        intent.putExtra(Constants.LOGIN_RESULT_DATA, loginResult.getAccessToken());
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Created once and marked not cancelable, so the back key does not hide the spinner; only the
     * paths that call dismiss do.
     */
    private ProgressDialog getProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("Loading ...");
            mProgressDialog.setCancelable(false);
        }
        return mProgressDialog;
    }
}
