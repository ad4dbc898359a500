package com.daltedex.business;

import android.app.Application;
import android.util.Log;

import com.daltedex.business.anticheat.AntiCheatHelper;
import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.base.DefaultBconfig;
import com.daltedex.business.config.IBConfig;
import com.daltedex.business.func.applink.AppLinkManager;
import com.daltedex.business.func.applink.AppLinkManagerImpl;
import com.daltedex.business.func.appsflyer.AppsflyerDataCollect;
import com.daltedex.business.func.appsflyer.AppsflyerManager;
import com.daltedex.business.func.appsflyer.AppsflyerManagerImpl;
import com.daltedex.business.func.apptracer.AppTracer;
import com.daltedex.business.func.apptracer.AppTracerImpl;
import com.daltedex.business.func.appwall.AppWallManager;
import com.daltedex.business.func.appwall.AppWallManagerImpl;
import com.daltedex.business.func.channel.ChannelManager;
import com.daltedex.business.func.channel.ChannelManagerImpl;
import com.daltedex.business.func.firebase.push.FPushManager;
import com.daltedex.business.func.firebase.push.FPushManagerImpl;
import com.daltedex.business.func.gdpr.GdprV2Manager;
import com.daltedex.business.func.gdpr.GdprV2ManagerImpl;
import com.daltedex.business.func.hades.HadesManager;
import com.daltedex.business.func.hades.HadesManagerImpl;
import com.daltedex.business.func.luckwind.LuckWindManager;
import com.daltedex.business.func.luckwind.LuckWindManagerImpl;
import com.daltedex.business.func.material.MaterialManager;
import com.daltedex.business.func.material.MaterialManagerImpl;
import com.daltedex.business.func.noah.NoahManager;
import com.daltedex.business.func.noah.NoahManagerImpl;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.func.noah.usage.UsageDataCollector;
import com.daltedex.business.func.noah.usage.UsageManager;
import com.daltedex.business.func.permission.PermissionManager;
import com.daltedex.business.func.permission.PermissionManagerImpl;
import com.daltedex.business.func.switches.SwitchesManager;
import com.daltedex.business.func.switches.SwitchesManagerImpl;
import com.daltedex.business.func.upgrade.UpgradeManager;
import com.daltedex.business.func.upgrade.UpgradeManagerImpl;
import com.daltedex.business.webview.WebViewManager;
import com.daltedex.business.webview.WebViewManagerImpl;

/**
 * The SDK's static facade: the host application, its config, the account config and one manager
 * for each part. Ext holds what only the SDK's start and its parts call.
 */
public class bbase {

    private static final String TAG = "bbase";

    /**
     * All state is static. Before Ext.initBBaseApp runs, app(), ibc(), account() and every manager
     * getter return null.
     */
    private static Application sApp;
    private static IBConfig sConfig;
    private static AccountConfig sAccount;
    private static boolean sDebug;
    /**
     * volatile so a status written on one thread is seen by every thread that reads it.
     */
    private static volatile BBaseInitStatus sInitStatus = BBaseInitStatus.NONE;

    private static UsageManager sUsage;
    private static HadesManager sHades;
    private static MaterialManager sMaterial;
    private static LuckWindManager sLuckWind;
    private static AppWallManager sAppWall;
    private static PermissionManager sPermission;
    private static SwitchesManager sSwitches;
    private static GdprV2Manager sGdprV2;
    private static NoahManager sNoah;
    private static FPushManager sFPush;
    private static AppLinkManager sAppLink;
    private static UpgradeManager sUpgrade;
    private static AppsflyerManager sAppsflyer;
    private static AppTracer sTracer;
    private static ChannelManager sChannel;
    private static WebViewManager sWebView;

    /**
     * NONE until init; INITIALIZING after initBBaseApp; COMPLETE once initBBaseWidgets finds a
     * token, or when set through Ext.setCurBBaseInitStatus.
     */
    public enum BBaseInitStatus {
        NONE, INITIALIZING, COMPLETE
    }

    /**
     * Called on the caller's thread, inside initBBaseWidgets, after Noah and push have been
     * initialised.
     */
    public interface OnBBaseInitOKCallBack {
        void initSuccess();

        void initFail();
    }

    public static Application app() {
        return sApp;
    }

    public static IBConfig ibc() {
        return sConfig;
    }

    public static AccountConfig account() {
        return sAccount;
    }

    public static BBaseInitStatus initStatus() {
        return sInitStatus;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static String getToken() {
        return TokenProvider.getToken(sApp);
    }

    public static String getChannelCode() {
        // Empty, never null, while no channel manager is registered.
        return sChannel == null ? "" : sChannel.getChannel();
    }

    public static String getRecommendChannelCode() {
        return getChannelCode();
    }

    public static UsageManager usage() {
        return sUsage;
    }

    public static HadesManager hades() {
        return sHades;
    }

    public static MaterialManager material() {
        return sMaterial;
    }

    public static LuckWindManager luckwind() {
        return sLuckWind;
    }

    public static AppWallManager appwall() {
        return sAppWall;
    }

    public static PermissionManager permission() {
        return sPermission;
    }

    public static SwitchesManager switches() {
        return sSwitches;
    }

    public static GdprV2Manager gdprV2() {
        return sGdprV2;
    }

    public static NoahManager noah() {
        return sNoah;
    }

    public static FPushManager fpush() {
        return sFPush;
    }

    public static AppLinkManager applink() {
        return sAppLink;
    }

    public static UpgradeManager upgrade() {
        return sUpgrade;
    }

    public static AppsflyerManager appsflyer() {
        return sAppsflyer;
    }

    public static AppTracer tracer() {
        return sTracer;
    }

    public static ChannelManager channel() {
        return sChannel;
    }

    public static WebViewManager webview() {
        return sWebView;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // Debug, verbose and info logs print only in debug mode; logw and loge always print.
        if (sDebug) {
            // String.valueOf turns a null message into "null", because Log rejects a null message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logv(String tag, String msg) {
        if (sDebug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void logs(String msg) {
        if (sDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logw(String msg) {
        logw(TAG, msg);
    }

    public static void logw(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void loge(String msg) {
        loge(TAG, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The setters replace a manager for every caller, since each getter returns the current field.
     */
    public static class Ext {

        /**
         * Starts the SDK for the host: keeps the application and its config (the SDK's defaults
         * when it gives none), reads the account config, then registers and initialises each
         * part.
         */
        public static void initBBaseApp(Application app, IBConfig config) {
            sApp = app;
            // With a null config the SDK's defaults apply, so ibc() is never null after this.
            sConfig = config == null ? new DefaultBconfig() : config;
            sDebug = sConfig.isDebugMode();
            AccountConfig account = AccountConfig.load();
            // A missing or malformed asset yields an empty AccountConfig, so account() is non-null
            // after init, but its parts are null.
            sAccount = account == null ? new AccountConfig() : account;
            // Needs sApp set above: AppTracerImpl registers lifecycle callbacks on it, and the
            // channel is read from it.
            PermissionManagerImpl.registerInstance();
            ChannelManagerImpl.registerInstance();
            GdprV2ManagerImpl.registerInstance();
            SwitchesManagerImpl.registerInstance();
            AppTracerImpl.registerInstance();
            AppsflyerManagerImpl.registerInstance();
            // Usage is set directly, not through an Impl's registerInstance, and it is initialised
            // before the parts below.
            setUsageManager(UsageDataCollector.getInstance());
            usage().init();
            // Noah and push only register here; their init waits for initBBaseWidgets.
            NoahManagerImpl.registerInstance();
            FPushManagerImpl.registerInstance();
            AntiCheatHelper.get().init();
            HadesManagerImpl.registerInstance();
            hades().init();
            MaterialManagerImpl.registerInstance();
            material().init();
            LuckWindManagerImpl.registerInstance();
            luckwind().init();
            // The app wall registers without init here.
            AppWallManagerImpl.registerInstance();
            AppsflyerDataCollect.init(app);
            AppsflyerDataCollect.activate();
            AppsflyerDataCollect.loyalUserRecord();
            AppsflyerDataCollect.loyalUserRecordReal();
            AppsflyerDataCollect.loyalUserRecordRealIn30Days();
            AppLinkManagerImpl.registerInstance();
            applink().init();
            UpgradeManagerImpl.registerInstance();
            upgrade().init();
            WebViewManagerImpl.registerInstance();
            webview().init();
            // The status stays INITIALIZING until initBBaseWidgets finds a token.
            sInitStatus = BBaseInitStatus.INITIALIZING;
        }

        public static void initBBaseWidgets() {
            initBBaseWidgets(null);
        }

        /**
         * Makes sure the SDK holds an activation token; the callback hears whether it does. Without
         * one, checking it has started the activation. Then starts the parts that wait on the
         * token: promotions and push.
         */
        public static void initBBaseWidgets(OnBBaseInitOKCallBack callBack) {
            // Lets this run even if initBBaseApp has not set a status, and never lowers COMPLETE.
            if (sInitStatus == BBaseInitStatus.NONE) {
                sInitStatus = BBaseInitStatus.INITIALIZING;
            }
            // Without a token the status stays where it was.
            boolean hasToken = TokenProvider.checkToken(sApp);
            if (hasToken) {
                sInitStatus = BBaseInitStatus.COMPLETE;
            }
            // Needs initBBaseApp first: noah() and fpush() are null until it registers them. Both
            // run whether or not a token exists.
            noah().init();
            fpush().init();
            // Reports only the token check, not whether the inits succeeded.
            if (callBack != null) {
                if (hasToken) {
                    callBack.initSuccess();
                } else {
                    callBack.initFail();
                }
            }
        }

        public static void setCurBBaseInitStatus(BBaseInitStatus status) {
            // Sets the status with no checks, e.g. back to NONE.
            sInitStatus = status;
        }

        public static void setDebug(boolean debug) {
            sDebug = debug;
        }

        public static void setUsageManager(UsageManager manager) {
            sUsage = manager;
        }

        public static void setHadesManager(HadesManager manager) {
            sHades = manager;
        }

        public static void setMaterialManager(MaterialManager manager) {
            sMaterial = manager;
        }

        public static void setLuckWindManager(LuckWindManager manager) {
            sLuckWind = manager;
        }

        public static void setAppWallManager(AppWallManager manager) {
            sAppWall = manager;
        }

        public static void setPermissionManager(PermissionManager manager) {
            sPermission = manager;
        }

        public static void setSwitchesManager(SwitchesManager manager) {
            sSwitches = manager;
        }

        public static void setGdprV2Manager(GdprV2Manager manager) {
            sGdprV2 = manager;
        }

        public static void setNoahManager(NoahManager manager) {
            sNoah = manager;
        }

        public static void setFPushManager(FPushManager manager) {
            sFPush = manager;
        }

        public static void setAppLinkManager(AppLinkManager manager) {
            sAppLink = manager;
        }

        public static void setUpgradeManager(UpgradeManager manager) {
            sUpgrade = manager;
        }

        public static void setAppsflyerManager(AppsflyerManager manager) {
            sAppsflyer = manager;
        }

        public static void setTracer(AppTracer tracer) {
            sTracer = tracer;
        }

        public static void setChannelManager(ChannelManager manager) {
            sChannel = manager;
        }

        public static void setWebViewManager(WebViewManager manager) {
            sWebView = manager;
        }
    }
}
