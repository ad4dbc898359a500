/*
 * Builds an explicit Intent for ShareActivity for each share, login or invite request and launches
 * it. Plain methods start it from any Context with no result coming back. ForResult methods use
 * startActivityForResult from an Activity, so the outcome returns to that Activity's
 * onActivityResult under the caller's request code. The channel is passed only as an int: 0
 * Facebook big picture, 6 Facebook picture, 5 Facebook invite, 4 Facebook login, 2 Instagram, 1
 * Twitter, 7 Twitter link, 3 other. Each method is independent, nothing it builds is kept between
 * calls, and the one instance is reached through get().
 */
package com.daltedex.colibrow.sharekits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daltedex.colibrow.sharekits.channel.facebook.FacebookInviteParam;
import com.daltedex.colibrow.sharekits.channel.facebook.FacebookParam;
import com.daltedex.colibrow.sharekits.channel.instagram.InstagramParam;
import com.daltedex.colibrow.sharekits.channel.others.OtherParam;
import com.daltedex.colibrow.sharekits.channel.twitter.TwitterParam;
import com.daltedex.colibrow.sharekits.pattern.ShareCallBack;
import com.facebook.share.widget.AppInviteDialog;

/**
 * Single entry point that turns a share request into an Intent for ShareActivity. Every method
 * sets the CHANNEL_TYPE int and, except login, a CHANNEL_PARAMS extra; ShareActivity reads both
 * keys, so the channel numbers must stay in step with it.
 */
public class ShareNavigator {

    private ShareCallBack<AppInviteDialog.Result> mResultShareCallBack;

    /**
     * Holder idiom: sInstance is created when Holder is first loaded, which happens on the first
     * get() call, and the JVM's class initialisation builds it only once.
     */
    private static class Holder {
        private static final ShareNavigator sInstance = new ShareNavigator();
    }

    public static ShareNavigator get() {
        return Holder.sInstance;
    }

    /**
     * Private so that get() is the only way to obtain an instance.
     */
    private ShareNavigator() {
    }

    /**
     * Channel 0; like every plain start method, this gives the caller no way to learn
     * ShareActivity's outcome, which only the ForResult variants return.
     */
    public void startFacebookBigPictureShare(Context context, FacebookParam facebookParam) {
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 0);
        it.putExtra(Constants.CHANNEL_PARAMS, facebookParam);
        context.startActivity(it);
    }

    /**
     * Same channel and extras as startFacebookBigPictureShare; only the launch differs, so the
     * result comes back to context.onActivityResult tagged with requestCode.
     */
    public void startFacebookBigPictureShareForResult(Activity context, FacebookParam facebookParam, int requestCode) {
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 0);
        it.putExtra(Constants.CHANNEL_PARAMS, facebookParam);
        context.startActivityForResult(it, requestCode);
    }

    /**
     * Channel 6 differs from the big-picture channel 0 only in the number ShareActivity receives,
     * since both carry the same FacebookParam type.
     */
    public void startFacebookPictureShare(Context context, FacebookParam facebookParam) {
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 6);
        it.putExtra(Constants.CHANNEL_PARAMS, facebookParam);
        context.startActivity(it);
    }

    public void startFacebookPictureShareForResult(Activity context, FacebookParam facebookParam, int requestCode) {
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 6);
        it.putExtra(Constants.CHANNEL_PARAMS, facebookParam);
        context.startActivityForResult(it, requestCode);
    }

    /**
     * Invite exists only in a for-result form, so it needs an Activity rather than a plain
     * Context.
     */
    public void startFacebookInvite(final Activity context, final int requestCode, FacebookInviteParam facebookInviteParam) {
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 5);
        it.putExtra(Constants.CHANNEL_PARAMS, facebookInviteParam);
        context.startActivityForResult(it, requestCode);
    }

    /**
     * Only requestCode lets the caller tell this login result apart from its other activity
     * results.
     */
    public void startFacebookLogin(final Activity context, final int requestCode) {
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 4);
        context.startActivityForResult(it, requestCode);
    }

    /**
     * Instagram uses channel 2 here and in startInstagramShareForResult; changing one number
     * without the other would route the two launch paths differently.
     */
    public void startInstagramShare(Context context, InstagramParam instagramParam) {
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 2);
        it.putExtra(Constants.CHANNEL_PARAMS, instagramParam);
        context.startActivity(it);
    }

    /**
     * Plain Twitter share is 1 and link share is 7, both carrying a TwitterParam, so the int alone
     * decides how ShareActivity treats the same param type.
     */
    public void startTwitterShare(Context context, TwitterParam twitterParam) {
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 1);
        it.putExtra(Constants.CHANNEL_PARAMS, twitterParam);
        context.startActivity(it);
    }

    public void startTwitterLinkShare(Context context, TwitterParam twitterParam){
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 7);
        it.putExtra(Constants.CHANNEL_PARAMS, twitterParam);
        context.startActivity(it);
    }

    /**
     * Channel 3 with an OtherParam; startOtherShareForResult must use the same number.
     */
    public void startOtherShare(Context context, OtherParam param){
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 3);
        it.putExtra(Constants.CHANNEL_PARAMS, param);
        context.startActivity(it);
    }

    /**
     * The ForResult variants repeat the plain methods' channel numbers and extras exactly; they
     * take an Activity because startActivityForResult is an Activity method.
     */
    public void startInstagramShareForResult(Activity context, InstagramParam instagramParam, int requestCode) {
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 2);
        it.putExtra(Constants.CHANNEL_PARAMS, instagramParam);
        context.startActivityForResult(it, requestCode);
    }

    public void startTwitterShareForResult(Activity context, TwitterParam twitterParam, int requestCode) {
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 1);
        it.putExtra(Constants.CHANNEL_PARAMS, twitterParam);
        context.startActivityForResult(it, requestCode);
    }

    public void startTwitterLinkShareForResult(Activity context, TwitterParam twitterParam, int requestCode) {
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 7);
        it.putExtra(Constants.CHANNEL_PARAMS, twitterParam);
        context.startActivityForResult(it, requestCode);
    }

    public void startOtherShareForResult(Activity context, OtherParam param, int requestCode) {
        Intent it = new Intent(context, ShareActivity.class);
        it.putExtra(Constants.CHANNEL_TYPE, 3);
        it.putExtra(Constants.CHANNEL_PARAMS, param);
        context.startActivityForResult(it, requestCode);
    }

}
