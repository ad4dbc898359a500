/*
 * Resolves and launches deferred deep links from two sources: a target_url value in the locally
 * stored install referrer string, and a Facebook deferred app link fetched asynchronously in init.
 * registerInstance lazily creates one shared instance and hands it to bbase.Ext. getTargetUri and
 * handleDeferredDeepLink both try the referrer link first and the Facebook link second. Per-source
 * flags stop a source from launching again after a successful start, until resetHandleState clears
 * them; init clears them too.
 */
package com.daltedex.business.func.applink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.func.referrer.ReferrerHandler;
import com.crashlytics.android.Crashlytics;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.facebook.applinks.AppLinkData;

import java.util.HashMap;

public class AppLinkManagerImpl implements AppLinkManager {
  private static AppLinkManagerImpl instance;
  private static final Object lock = new Object();
  private static final String TAG = "AppLinkManagerImpl";

  private static final String REFERRER_DATA_TARGET_URL_KEY = "target_url";
  /**
   * Set only after startActivity succeeds, so a failed launch can be retried on the next handle
   * call.
   */
  private boolean isAdWordsDeferredAppLinkTargetUriStarted;
  /**
   * Written from the Facebook completion callback and null until a non-empty target URI arrives
   * there, so calls made before that see no Facebook link.
   */
  private Uri mFacebookDeferredAppLinkTargetUri;
  private boolean isFacebookDeferredAppLinkTargetUriStarted;

  private AppLinkManagerImpl() {

  }

  public static void registerInstance() {
    // The outer check skips locking once the instance exists; the inner check stops two threads
    // that both passed the outer check from each creating one.
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new AppLinkManagerImpl();
        }
      }
    }
    // Runs on every call, so registering again hands over the same instance.
    bbase.Ext.setAppLinkManager(instance);
  }

  @Override
  public void init() {
    resetHandleState();
    //for Facebook
    AppLinkData.fetchDeferredAppLinkData(bbase.app(), new AppLinkData.CompletionHandler() {
      @Override
      public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        if (appLinkData != null) {
          final Uri targetUri = appLinkData.getTargetUri();
          bbase.log(TAG, "fetchDeferredAppLinkData: targetUri " + targetUri);
          if (targetUri != null && !TextUtils.isEmpty(targetUri.toString())) {
            mFacebookDeferredAppLinkTargetUri = targetUri;
          }
        } else {
          bbase.log(TAG, "appLinkData == null");
        }
      }
    });
  }

  /**
   * 将本地保存的 Referrer 按 key=value 拆分成 Map
   */
  @Override
  public HashMap<String, String> getInstallReferrerData() {
    final HashMap<String, String> dataMap = new HashMap<>();
    final String rawReferrerData = ReferrerHandler.getLocalReferrer();
    // A null or empty referrer yields an empty map rather than null, so callers can call get on
    // the result directly.
    if (TextUtils.isEmpty(rawReferrerData)) {
      return dataMap;
    }
    // Values are URL-decoded and keep any "=" of their own. A pair without "=" is dropped.
    final String[] singleKV = rawReferrerData.split("&");
    for (String kv : singleKV) {
      String[] kvArray = kv.split("=", 2);
      if (kvArray.length >= 2) {
        dataMap.put(kvArray[0], Uri.decode(kvArray[1]));
      }
    }
    return dataMap;
  }

  @Override
  public Uri getTargetUri() {
    /**
     * 保证优先级，ADWords的uri返回
     */
    final Uri adWordsDeferredAppLinkTargetUri = getAdWordsDeferredAppLinkTargetUri();
    // The referrer is re-read and re-split on every call, so a referrer stored later is picked up
    // without re-initialising.
    if (adWordsDeferredAppLinkTargetUri != null) {
      return adWordsDeferredAppLinkTargetUri;
    }

    final Uri facebookDeferredAppLinkTargetUri = getFacebookDeferredAppLinkTargetUri();
    if (facebookDeferredAppLinkTargetUri != null) {
      return facebookDeferredAppLinkTargetUri;
    }

    return null;
  }

  private Uri getFacebookDeferredAppLinkTargetUri() {
    return mFacebookDeferredAppLinkTargetUri;
  }

  private Uri getAdWordsDeferredAppLinkTargetUri() {
    final HashMap<String, String> referrerDataMap = getInstallReferrerData();
    final String targetUri = referrerDataMap.get(REFERRER_DATA_TARGET_URL_KEY);
    if (TextUtils.isEmpty(targetUri)) {
      return null;
    }
    return Uri.parse(targetUri);
  }

  /**
   * Because of the short-circuit or, the Facebook link is tried only when the referrer link is
   * absent, already started or fails to start.
   */
  @Override
  public boolean handleDeferredDeepLink(Context context) {
    /**
     * we will not check if the deeplink contains our package id
     * we just assume all the deep link is for us
     */
    return handleAdWordsDeferredAppLinkTargetUrl(context) ||
        handleFacebookDeferredAppLinkTargetUrl(context);
  }

  /**
   * handle AdWords Ad deferred deep link
   */
  private boolean handleAdWordsDeferredAppLinkTargetUrl(Context context) {
    // Checked before the referrer is read, so once a referrer link has started, later calls skip
    // straight to the Facebook path.
    if (isAdWordsDeferredAppLinkTargetUriStarted) {
      bbase.log(TAG, "isAdWordsDeferredAppLinkTargetUriStarted true");
      return false;
    }
    final HashMap<String, String> referrerDataMap = getInstallReferrerData();
    final String targetUri = referrerDataMap.get(REFERRER_DATA_TARGET_URL_KEY);
    if (TextUtils.isEmpty(targetUri)) {
      return false;
    }

    final Intent intent = new Intent();

    try {
      intent.setData(Uri.parse(targetUri));
      // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
      // Activity context launches into its own task.
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
      isAdWordsDeferredAppLinkTargetUriStarted = true;
      return true;
    } catch (Exception e) {
      bbase.loge(TAG, "startActivity failed: " + targetUri);
      ThrowableExtension.printStackTrace(e);
      Crashlytics.logException(e);
      return false;
    }
  }

  /**
   * handle Facebook Ad deferred deep link
   */
  private boolean handleFacebookDeferredAppLinkTargetUrl(Context context) {
    if (isFacebookDeferredAppLinkTargetUriStarted) {
      bbase.log(TAG, "isFacebookDeferredAppLinkTargetUriStarted true");
      return false;
    }
    if (mFacebookDeferredAppLinkTargetUri == null) {
      return false;
    }
    final Intent intent = new Intent();
    intent.setData(mFacebookDeferredAppLinkTargetUri);
    try {
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
      isFacebookDeferredAppLinkTargetUriStarted = true;
      return true;
    } catch (Exception e) {
      bbase.loge(TAG, "startActivity failed: " + mFacebookDeferredAppLinkTargetUri);
      ThrowableExtension.printStackTrace(e);
      Crashlytics.logException(e);
      return false;
    }
  }

  @Override
  public void resetHandleState() {
    // Only the started flags are cleared; the stored Facebook URI stays, so a later handle call
    // can launch it again.
    isAdWordsDeferredAppLinkTargetUriStarted = false;
    isFacebookDeferredAppLinkTargetUriStarted = false;
  }
}
