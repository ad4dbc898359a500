package com.pelvalix.dimmer.nightfilter.nightmode.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.WelcomeActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.RemoteConfig;

public class ShortcutHelper {
    public static String requestShortcutKey = "request_launch_act_shortcut";

    /**
     * Runs at most once per preference flag; the flag is set before the request, so a failed
     * request is not retried.
     */
    public static void createShortcutIfNeeded(Context context) {

        boolean requested = SharePreUtils.getInstance().getBoolean(requestShortcutKey, false);
        if (!requested) {
            SharePreUtils.getInstance().putBoolean(requestShortcutKey, true);
            bbase.log("request create shortcut");
            PinnedShortcutHelper.requestPinShortcut(
                    context,
                    "filter_alias_launch",
                    new ComponentName(context.getPackageName(), WelcomeActivity.class.getName()),
                    R.mipmap.icon_logo,
                    context.getText(R.string.app_name).toString(),
                    false,
                    new Intent(Intent.ACTION_MAIN, Uri.parse("screendimmer://welcomeactivity")));
        }
    }

    /**
     * Enables the alias launcher entry again, which disableAliasComponent turns off.
     */
    public static void ensureComponentEnabled() {
        ComponentAliasHelper.setComponentState(bbase.app(), ComponentAliasHelper.getAliasComponent(bbase.app()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static boolean isHuaweiOrOppo() {
        return BrandChecker.isHuawei() || BrandChecker.isOppo();
    }

    public static boolean isXiaomiOrHtc() {
        return BrandChecker.isXiaomi() || BrandChecker.isHtc();
    }

    /**
     * Disables the alias launcher entry once, then records the result by checking the state again.
     */
    public static void disableAliasComponent() {
        if (isXiaomiOrHtc()) return;
        if (ComponentAliasHelper.isComponentDisabled(bbase.app(), ComponentAliasHelper.getAliasComponent(bbase.app()))) return;
        ComponentAliasHelper.disableComponent(bbase.app(), ComponentAliasHelper.getAliasComponent(bbase.app()));
        // Re-reads the state so the event is recorded only when the disable actually took effect.
        if (ComponentAliasHelper.isComponentDisabled(bbase.app(), ComponentAliasHelper.getAliasComponent(bbase.app()))) {
            bbase.log("Component was disable.");
            bbase.usage().record("filter_cybt_success", DefaultFlag.getValue());
            if (isHuaweiOrOppo()) {
                // Clears the once-only flag so createShortcutIfNeeded will request again.
                SharePreUtils.getInstance().putBoolean(requestShortcutKey, false);
                // After 15000 ms (15 s) the shortcut is recreated only if remote switch sw102 is
                // on; otherwise the cleared flag lets a later call request it.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (RemoteConfig.getInstance().getBoolean("sw102", false)) {
                            bbase.log("recreate the shortcut");
                            // Stays true for the rest of the process, so every later success
                            // callback is ignored too.
                            ShortcutReceiver.skipReceive = true;
                            createShortcutIfNeeded(bbase.app());
                        }
                    }
                }, 15000);
            }
        }
    }
}
