/*
 * Every method answers a query from the SDK on demand, most by forwarding straight to the bbase
 * helpers: debug flag, token, channel codes, usage recording, icon and backup configs. The class
 * keeps no fields, so each call reads the current host state. getBackupMediationConfigs is the
 * only method that combines sources, merging a bundled asset with the host's config map. The
 * lock-screen, editor and foreground hooks return null or false, so the SDK runs those features
 * without host input.
 */
package com.daltedex.business.func.hades;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.android.utils.hades.sdk.DefaultSwitches;
import com.android.utils.hades.sdk.HadesAssist;
import com.android.utils.hades.sdk.IconAssist;
import com.android.utils.hades.sdk.UserSwitches;
import com.daltedex.business.anticheat.MotionEventProcessor;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.business.utils.Utils;
import com.daltedex.tark.serverlocating.ServerLocator;
import com.daltedex.tark.serverlocating.ServerRegion;
import com.daltedex.tark.sp.api.IEventCollector;
import com.daltedex.tark.sp.api.IFunctionViewProvider;
import com.daltedex.tark.sp.api.ILSCard;
import com.daltedex.tark.sp.api.ILSSs;
import com.daltedex.tark.sp.api.ISPOnTouchListener;
import com.daltedex.tark.sp.api.ISettingClickListener;
import com.daltedex.tark.sp.api.ISuggestItemsProvider;
import com.daltedex.tark.sp.api.ITitleS;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter that feeds host-app state (region, token, channel, usage logging, backup configs) to the
 * hades SDK's assist interface; many members return fixed defaults rather than host values.
 */
public class BBaseHadesAssist implements HadesAssist {
    @Override
    public boolean debugMode() {
        // This is read on every call rather than cached, so a change to the host's debug flag is
        // seen by the next query.
        return bbase.isDebug();
    }

    @Override
    public String getServerRegion() {
        // Maps the numeric region from ServerLocator to a two-letter code. Any value matching none
        // of CHINA, EU or AP, including an unknown one, falls through to "US". For example, a
        // region equal to ServerRegion.AP.getRegion() yields "AP".
        int serverRegion = ServerLocator.getServerRegion(true);
        if (serverRegion == ServerRegion.CHINA.getRegion()) {
            return "CN";
        } else if (serverRegion == ServerRegion.EU.getRegion()) {
            return "EU";
        } else if (serverRegion == ServerRegion.AP.getRegion()) {
            return "AP";
        } else {
            return "US";
        }
    }

    @Override
    public String getServerUrl() {
        // This is the plain domain; getDVCServerUrl below returns the separate sspstat URL from
        // the same helper.
        return DavinciHelper.getDomain();
    }

    @Override
    public String getDVCServerUrl() {
        return DavinciHelper.getSspstatUrl();
    }

    @Override
    public boolean isPremium() {
        return  bbase.ibc().isVip();
    }

    @Override
    public String getToken() {
        return bbase.getToken();
    }

    @Override
    public String getAppId() {
        // The package name serves as the app id, so it is fixed for each build of the host app.
        return bbase.app().getPackageName();
    }

    @Override
    public int getVersion() {
        return Utils.getVersionCode(bbase.app());
    }

    @Override
    public String getChannelCode() {
        return bbase.getChannelCode();
    }

    @Override
    public String getRecommendChannelCode() {
        return bbase.getRecommendChannelCode();
    }

    @Override
    public boolean tkOn() {
        return bbase.account().getInit().isGoblin();
    }

    @Override
    public int getAppLabelRes() {
        // 0 is never a valid Android resource id, so it signals that no label resource is
        // supplied.
        return 0;
    }

    @Override
    public void initializeUsage(Context context) {
        // The Context argument is ignored; usage is set up through bbase alone.
        bbase.usage().init();
    }

    @Override
    public void recordData(String path, String value) {
        // All four recordData overloads send the same path to recordNoFireBase and differ only in
        // the value type. Rainbow data uses its own recordForRainbow call.
        bbase.usage().recordNoFireBase(path, value);
    }

    @Override
    public void recordData(String path, int value) {
        bbase.usage().recordNoFireBase(path, value);
    }

    @Override
    public void recordData(String path, boolean value) {
        bbase.usage().recordNoFireBase(path, value);
    }

    @Override
    public void recordData(String path, Map<String, Object> value) {
        bbase.usage().recordNoFireBase(path, value);
    }

    @Override
    public void recordRainbowData(String path, Map<String, Object> value) {
        bbase.usage().recordForRainbow(path, value);
    }

    @Override
    public UserSwitches getUserSwitches() {
        return bbase.hades().getUserSwitches();
    }

    @Override
    @TargetApi(26)
    public NotificationChannel getNotificationChannel() {
        // NotificationChannel exists only from API 26, so older devices get null and the caller
        // must handle it. Each call builds a new channel whose id and name are both
        // "notification", at high importance.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                new NotificationChannel("notification", "notification", NotificationManager.IMPORTANCE_HIGH)
                : null;
    }

    @Override
    public ISPOnTouchListener getISPOnTouchListener() {
        return MotionEventProcessor.LOCK_SCREEN.getListener();
    }

    @Override
    public IconAssist getIconAssist() {
        return bbase.ibc().getIconAssist();
    }

    @Override
    public boolean updateIconImmediately() {
        return bbase.ibc().updateIconImmediately();
    }

    @Override
    public HashMap<Integer, String> getBackupMediationConfigs() {
        // Entries are added in order: the asset first, then the host map via putAll, so a host
        // entry with the same key replaces the asset one. For instance, if the enter id is 7 and
        // the host map also has key 7, the host string wins. The result is never null, at worst
        // empty.
        HashMap<Integer, String> result = new HashMap<>();
        if (Utils.isFileExistsAssets("jr.json")) {
            // The asset is keyed by the enter material's davinci id. Without that material the
            // asset is skipped and only an error is logged.
            if (bbase.account().getMaterial() != null && bbase.account().getMaterial().getEnter() != null) {
                    result.put(bbase.account().getMaterial().getEnter().getDavinciId(),
                            Utils.getFromAssets("jr.json"));
            } else {
                bbase.loge("[Hades] config enter in b_base_config.json");
            }
        }
        if (bbase.ibc() != null) {
            HashMap<Integer, String> configs = bbase.ibc().getBackupMediationConfigs();
            if (configs != null) {
                result.putAll(configs);
                bbase.log("[Hades] Get backup mediation config : " + configs.toString());
            } else {
                bbase.logw("[Hades] Get null backup mediation config, check IBConfig#getBackupMediationConfigs()");
            }
        }
        bbase.log("[Hades] Return backup mediation config : " + result.toString());
        return result;
    }

    @Override
    public HashMap<Integer, String> getBackupFunctionConfigs() {
        // Unlike the mediation configs, this is passed through exactly as the host returns it,
        // with no asset merge and no logging.
        return bbase.ibc().getBackupFunctionConfigs();
    }

    @Override
    public boolean canUploadInfo() {
        // Upload is always allowed; the lock-screen providers below all return null, so the
        // SDK's defaults are used.
        return true;
    }

    @Override
    public ILSSs getLsSettings() {
        return null;
    }

    @Override
    public ITitleS getLsTitleSetting() {
        return null;
    }

    @Override
    public IFunctionViewProvider getLsFunctionViewProvider() {
        return null;
    }

    @Override
    public ILSCard getAppGuideILSCard() {
        return null;
    }

    @Override
    public ISettingClickListener getLsSettingClickListener() {
        return null;
    }

    @Override
    public IEventCollector getAppEventCollector() {
        return null;
    }

    @Override
    public ISuggestItemsProvider getLsSuggestItemsProvider() {
        return null;
    }

    @Override
    public String getInputType() {
        // Together with foregroundAppSense returning false and getForegroundApp returning null, no
        // input type, foreground or editor data is reported.
        return null;
    }

    @Override
    public boolean foregroundAppSense() {
        return false;
    }

    @Override
    public String getForegroundApp() {
        return null;
    }

    @Override
    public String getEditorPackageName() {
        return null;
    }

    @Override
    public DefaultSwitches getDefaultSwitches() {
        // No default switches are supplied; user switches come from bbase.hades() instead.
        return null;
    }
}
