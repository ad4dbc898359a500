/*
 * Shows an upgrade prompt built from an UpgradeConfig carried in the launching Intent, and leaves
 * the layout and any extra widgets to subclasses. startActivity packs the config into the Intent,
 * and onCreate reads it and binds the shared views. It then calls updateBasicWidget, which fills
 * the views and stores the show time and version code that UpgradeManagerImpl later reads for its
 * frequency checks, and which ends by calling updateCustomWidget. A forced config hides the close
 * button, ignores back, and keeps the screen open after the update button sends the user to the
 * store.
 */
package com.daltedex.business.func.upgrade;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltedex.business.R;
import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.OtherUtils;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseUpgradeGuideActivity extends BBaseActivity {

  private static final String EXTRA_NAME = "upgrade_config";

  protected UpgradeConfig mUpgradeConfig;
  private TextView mUpgradeInfo;
  private View mClose;
  private View mUpdate;
  private TextView mTitle;
  private TextView mSubtitle;

  public static <T extends BaseUpgradeGuideActivity> void startActivity(Context context, UpgradeConfig upgradeConfig,
      Class<T> startClass) {

    Intent intent = new Intent(context, startClass);
    // An Application context has no task of its own, so NEW_TASK is added for it. SINGLE_TOP makes
    // a launch while this screen is on top go to onNewIntent instead of stacking a second copy.
    if (context instanceof Application) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra(EXTRA_NAME, upgradeConfig);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without a config there is nothing to show, so the screen closes before any layout is set,
    // and the overridden finish still records the close event.
    mUpgradeConfig = getIntent().getParcelableExtra(EXTRA_NAME);
    if (mUpgradeConfig == null) {
      finish();
      return;
    }

    setContentView(getContentLayoutId());
    mUpgradeInfo = findViewById(R.id.upgrade_info);
    mClose = findViewById(R.id.close);
    mUpdate = findViewById(R.id.update);
    mTitle = findViewById(R.id.title);
    mSubtitle = findViewById(R.id.subtitle);
    updateBasicWidget();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent == null) {
      return;
    }
    UpgradeConfig newConfig = intent.getParcelableExtra(EXTRA_NAME);
    if (newConfig == null) {
      return;
    }
    try {
      // The Intent is replaced before the comparison, so getIntent returns the latest one even
      // when the display stays as it is. A config with the same force flag, change log and style
      // is skipped, and any exception here leaves the current config on screen.
      setIntent(intent);
      if (newConfig.shouldForce() == mUpgradeConfig.shouldForce()
          && newConfig.getChange_log().equals(mUpgradeConfig.getChange_log())
          && newConfig.getStyle().equals(mUpgradeConfig.getStyle())) {
        return;
      }
      mUpgradeConfig = newConfig;
      updateBasicWidget();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void updateBasicWidget() {
    final Map<String, Boolean> recordValues = new HashMap<>();
    // This map is built once per refresh and read by the update button's listener, so the confirm
    // event carries the force flag of the config being shown.
    recordValues.put("force_upgrade", mUpgradeConfig.shouldForce());
    bbase.usage().record("/B/upgrade_popup_show");
    // These two stored values feed the once_in_day and once_in_version rules and
    // checkLastForceUpdate in UpgradeManagerImpl.
    SharePreUtils.getInstance().putLong(UpgradeManagerImpl.SP_KEY_LAST_SHOW_UPGRADE_TIME,
        System.currentTimeMillis());
    SharePreUtils.getInstance().putInt(UpgradeManagerImpl.SP_KEY_LAST_SHOW_UPGRADE_VERSION_CODE,
        Utils.getVersionCode(bbase.app()));

    if (mUpgradeInfo != null) {
      mUpgradeInfo.setText(mUpgradeConfig.getChange_log());
    }

    UpgradeConfig.ConfigBean config = mUpgradeConfig.getConfig();
    if (config != null) {
      if (mTitle != null) {
        mTitle.setText(config.getTitle());
      }
      if (mSubtitle != null) {
        mSubtitle.setText(config.getSubtitle());
      }
    }

    if (mClose != null) {
      mClose.setVisibility(mUpgradeConfig.shouldForce() ? View.GONE : View.VISIBLE);
      mClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
    }

    if (mUpdate != null) {
      mUpdate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          bbase.usage().record("/B/upgrade_popup_confirm", recordValues);
          OtherUtils.startToStoreByPkg(BaseUpgradeGuideActivity.this, getPackageName());
          if (!mUpgradeConfig.shouldForce()) {
            finish();
          }
        }
      });
    }

    updateCustomWidget();
  }

  protected abstract void updateCustomWidget();

  @Override
  public void onBackPressed() {
    if (mUpgradeConfig != null && mUpgradeConfig.shouldForce()) {
      return;
    }
    super.onBackPressed();
  }

  public abstract int getContentLayoutId();

  @Override
  public void finish() {
    super.finish();
    bbase.usage().record("/B/upgrade_popup_close");
  }
}
