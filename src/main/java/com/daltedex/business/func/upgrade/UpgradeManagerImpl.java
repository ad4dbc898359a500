/*
 * Fetches the upgrade config from the server and decides whether to launch the upgrade guide
 * screen. checkUpdate first reopens a cached forced config when needed, then sends the request. A
 * 200 reply is cached and parsed, and a 304 reply reuses the cache. A parsed config opens the
 * guide only if it allows an upgrade, the app is in the foreground and its frequency rule passes;
 * the guide screen then records the show time and version code that these rules read back.
 * registerInstance creates the single instance and hands it to bbase.Ext.
 */
package com.daltedex.business.func.upgrade;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.daltedex.business.bbase;
import com.daltedex.business.net.okhttp.HttpClient;
import com.daltedex.business.net.okhttp.HttpClientCallback;
import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.business.utils.JsonTools;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UpgradeManagerImpl implements UpgradeManager {

  /**
   * Holds the raw JSON of the last 200 response, which is reused on a 304 and by
   * checkLastForceUpdate.
   */
  protected static final String SP_KEY_LAST_CONFIG = "bbase_last_fetch_upgrade_config";
  protected static final String SP_KEY_LAST_SHOW_UPGRADE_TIME = "bbase_last_show_upgrade_time";
  protected static final String SP_KEY_LAST_SHOW_UPGRADE_VERSION_CODE = "bbase_last_show_version_code";
  private static final String TAG = "UpgradeManagerImpl";
  private static final Object LOCK = new Object();
  private static UpgradeManagerImpl sInstance;
  private Class mStartActivityClass;

  private boolean mCanshow = true;

  /**
   * Built for each request, since the domain follows the account config and the server region.
   */
  private String requestUrl() {
    return "https://".concat(DavinciHelper.getDomain()).concat("/muse/app/upgrade");
  }

  public static void registerInstance() {
    // The instance is created at most once under LOCK, but it is registered with bbase.Ext on
    // every call.
    if (sInstance == null) {
      synchronized (LOCK) {
        if (sInstance == null) {
          sInstance = new UpgradeManagerImpl();
        }
      }
    }
    bbase.Ext.setUpgradeManager(sInstance);
  }

  @Override
  public void init() {

  }

  @Override
  public void checkUpdate() {
    // This runs before the request, so a cached forced upgrade can reopen even if the request
    // later fails.
    checkLastForceUpdate();

    Map<String, String> params = new HashMap<>();
    try {
      // Language and country are sent lowercased, so a default locale of English in the US gives
      // en_us.
      params.put("language", Locale.getDefault().getLanguage().toLowerCase() + "_" + Locale.getDefault()
          .getCountry().toLowerCase());
    } catch (Exception e) {
      e.printStackTrace();
    }
    bbase.usage().record("/B/upgrade_request");
    HttpClient.getInstance().get(requestUrl(), params, bbase.getToken(), new HttpClientCallback() {
      @Override
      public void onError(Exception e) {
        if (bbase.isDebug()) {
          Log.e(TAG, "onError: " + e.getMessage());
        }
      }

      @Override
      public void onResponse(int code, String response) {
        if (bbase.isDebug()) {
          Log.i(TAG, "onResponse: " + code + " " + response);
        }
        // Any other status code leaves the guide unshown and the cache unchanged, and a 304 with
        // nothing cached does nothing.
        if (code == 200) {
          SharePreUtils.getInstance().putString(SP_KEY_LAST_CONFIG, response);
          resolveConfig(response, code);
        } else if (code == 304) {
          String cache = SharePreUtils.getInstance().getString(SP_KEY_LAST_CONFIG, null);
          if (cache != null) {
            resolveConfig(cache, code);
          }
        }
      }
    });
  }

  private void checkLastForceUpdate() {
    Context app = bbase.app();
    if (!Utils.isNetworkAvailable(app)) {
      return;
    }
    // The cached config is reopened only while the running version code is not above the one
    // stored when the guide was last shown. A stored 40 with running 40 goes on, while running 41
    // returns. The default -1 means the guide was never shown, so any non-negative version code
    // returns.
    if (Utils.getVersionCode(app) > SharePreUtils.getInstance()
        .getInt(SP_KEY_LAST_SHOW_UPGRADE_VERSION_CODE, -1)) {
      return;
    }
    String cache = SharePreUtils.getInstance().getString(SP_KEY_LAST_CONFIG, null);
    if (cache != null) {
      try {
        UpgradeConfig config = JsonTools.fromJson(cache, UpgradeConfig.class);
        if (config != null && config.shouldForce() && canShowUpgradeGuide(config)) {
          showUpgradeGuide(config);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void resolveConfig(String response, int code) {
    try {
      UpgradeConfig config = JsonTools.fromJson(response, UpgradeConfig.class);
      // The response is counted only when error_code is 0, but the guide check below runs whatever
      // the error code is.
      if (config.getError_code() == 0) {
        bbase.usage().record("/B/upgrade_response", code);
      }
      if (canShowUpgradeGuide(config)) {
        showUpgradeGuide(config);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private boolean canShowUpgradeGuide(UpgradeConfig config) {
    // Frequence.check is evaluated last, so its preference reads happen only when the config
    // allows an upgrade and the app is in the foreground.
    return config != null && config.canUpgrade() && !bbase.tracer().isApplicationInBackground()
        && Frequence.check(config.getFrequence());
  }

  private void showUpgradeGuide(UpgradeConfig config) {
	// canShow(false) stops the launch without stopping requests or caching. When no class has been
	// set, the default UpgradeGuideActivity opens.
	if (mCanshow) {
      Class startClass = mStartActivityClass == null ? UpgradeGuideActivity.class : mStartActivityClass;
      BaseUpgradeGuideActivity.startActivity(bbase.app(), config, startClass);
	}
  }

  @Override
  public void doTest() {

  }

  @Override
  public <T extends BaseUpgradeGuideActivity> void setStartActivityClass(Class<T> startActivityClass) {
    mStartActivityClass = startActivityClass;
  }
  
  @Override
  public void canShow(boolean canshow) {
	mCanshow = canshow;
  }

  @Override
  public void destroy() {

  }

  /**
   * Maps the server's frequency string to a rule. check returns false for a string that matches
   * none of the three values, so an unknown or null frequency never shows the guide.
   */
  enum Frequence {
    once_in_day {
      @Override
      boolean canShow() {
        return !DateUtils.isToday(SharePreUtils.getInstance().getLong(SP_KEY_LAST_SHOW_UPGRADE_TIME, 0));
      }

      @Override
      String getFrequence() {
        return "1|day";
      }
    },
    once_in_version {
      @Override
      boolean canShow() {
        long lastShowTime = SharePreUtils.getInstance().getLong(SP_KEY_LAST_SHOW_UPGRADE_TIME, 0);
        int lastVersionCode = SharePreUtils.getInstance().getInt(SP_KEY_LAST_SHOW_UPGRADE_VERSION_CODE, -1);
        int versionCode = Utils.getVersionCode(bbase.app());
        // This rule needs both a last show on a day other than today and a different version code.
        // With nothing stored, time 0 is not today and -1 differs, so it returns true.
        return !DateUtils.isToday(lastShowTime) && versionCode != lastVersionCode;
      }

      @Override
      String getFrequence() {
        return "1|version";
      }
    },
    every_time {
      @Override
      boolean canShow() {
        return true;
      }

      @Override
      String getFrequence() {
        return "1|0";
      }
    };

    abstract boolean canShow();

    abstract String getFrequence();

    public static boolean check(String frequence) {
      Frequence[] values = Frequence.values();
      for (Frequence value : values) {
        if (value.getFrequence().equals(frequence)) {
          return value.canShow();
        }
      }
      return false;
    }
  }
}
