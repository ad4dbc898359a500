package com.daltedex.presentation.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.daltedex.noah.ararat.AbsAraratAssist;
import com.daltedex.noah.ararat.AraratData;
import com.daltedex.noah.ararat.AraratDatabase;
import com.daltedex.noah.ararat.DataChannel;
import com.daltedex.noah.presentation.pigeon.PigeonDelivery;
import com.daltedex.presentation.sdk.IActionDriver;
import com.daltedex.presentation.sdk.INativeAppInfo;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigUpdater;
import com.daltedex.presentation.service.history.PresentHistoryManager;
import com.daltedex.presentation.service.toast.PresentToast;
import com.tencent.android.tpush.XGPushManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The presentation service: fetches the promotion config through the Ararat data channel (feed
 * "presentation", an XML of toasts), keeps the toasts and their states, runs a clicked toast's
 * action through the host's action driver, and registers the device's third-party push tokens.
 */
public class PresentationSystem {

    /**
     * Public and mutable. The assist's enableDebug also returns it, so turning it on also turns on
     * the data channel's logging.
     */
    public static boolean DUMPINFO = false;

    private static final String TAG = "PresentationSystem";
    private static PresentationSystem sInstance;

    private Context mContext;
    private String mServer;
    /**
     * Volatile, so a token set on one thread is seen when the assist reads it on another.
     */
    private volatile String mAuthToken;
    private ActionDriverProxy mActionDriver;
    private NativeAppInfoProxy mNativeAppInfo;
    private PresentConfigUpdater mUpdater;
    private PresentHistoryManager mHistoryManager;
    /**
     * loadToasts only ever replaces the whole list. Volatile makes the new list visible, and each
     * loop here iterates whichever list it read first.
     */
    private volatile List<PresentToast> mToasts = new ArrayList<>();
    private final PigeonDelivery mPigeonDelivery = new PigeonDelivery();
    private final AraratData mPresentData = new PresentData();

    public static synchronized PresentationSystem getInstance() {
        if (sInstance == null) {
            sInstance = new PresentationSystem();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        // The application context, so the singleton holds no activity.
        mContext = context.getApplicationContext();
        mHistoryManager = new PresentHistoryManager(mContext);
    }

    public void setServer(String server) {
        mServer = server;
    }

    public void setAuthToken(String token) {
        mAuthToken = token;
    }

    /**
     * True only after startWork; initialize alone does not count.
     */
    public boolean isWorking() {
        return mActionDriver != null;
    }

    /**
     * Starts the service with the host's info and driver: the data channel with the presentation
     * feed, a config update, and the GCM and XG push registrations.
     */
    public void startWork(INativeAppInfo info, IActionDriver driver) {
        // The proxies are set first because loadToasts dereferences mActionDriver whenever a feed
        // update arrives.
        mNativeAppInfo = new NativeAppInfoProxy(info);
        mActionDriver = new ActionDriverProxy(driver);
        // initialize must have run before this: the assist and the push registrations below all
        // use mContext.
        DataChannel.initialize(new Assist());
        DataChannel.getInstance().register(mPresentData);
        mUpdater = new PresentConfigUpdater();
        mUpdater.update();
        RegistrationIntentService.enqueueWork(mContext, new Intent());
        XGPushManager.registerPush(mContext);
    }

    public void onUserTokenUpdated(String token) {
        mAuthToken = token;
        // Before startWork there is no updater yet; the token is still kept for later requests.
        if (mUpdater != null) {
            mUpdater.update();
        }
    }

    public void forceUpdate() {
        if (mUpdater != null) {
            mUpdater.forceUpdate(0);
        }
    }

    /**
     * The first toast of this type that is ready to show now, or null.
     */
    public <T extends PresentToast> T getReadyToast(Class<T> type) {
        // Minute precision in the device's time zone; Locale.US keeps the digits ASCII whatever
        // the device locale is.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        // The first match in list order wins.
        for (PresentToast toast : mToasts) {
            if (type.isInstance(toast) && toast.isReady(now)) {
                return type.cast(toast);
            }
        }
        return null;
    }

    public PresentToast findToast(String toastId) {
        for (PresentToast toast : mToasts) {
            // Every toast needs a non-null id; one without an id throws here.
            if (toast.getId().equals(toastId)) {
                return toast;
            }
        }
        return null;
    }

    /**
     * Whether the toast is still live (not cleaned, closed or forbidden).
     */
    public boolean isToastExists(String toastId) {
        PresentToast toast = findToast(toastId);
        // This depends on the numeric order of the state constants, so a new live state must be
        // numbered at or below STATE_CLICKED.
        return toast != null && toast.getState() <= PresentToast.STATE_CLICKED;
    }

    public void setToastState(String toastId, int state) {
        PresentToast toast = findToast(toastId);
        if (toast != null) {
            toast.setState(state);
        }
    }

    /**
     * A click on the toast (confirmed: the user agreed to the action's confirm text): runs its
     * action, or with none records the click and cleans the toast when it is clickClean.
     */
    public void click(String toastId, boolean confirmed) {
        PresentToast toast = findToast(toastId);
        if (toast == null) {
            return;
        }
        // An action takes over the click entirely; onToastClicked and clickClean are not applied
        // on this path.
        if (toast.action != null) {
            toast.action.onClick(toast, confirmed);
            return;
        }
        toast.onToastClicked();
        if (toast.clickClean) {
            setCleanType(9);
            try {
                // Requires startWork, since mActionDriver is null before it.
                mActionDriver.close(toastId);
            } catch (RemoteException e) {
                // A failed close is only logged; the click has already been recorded.
                Log.w(TAG, "close", e);
            }
        }
    }

    /**
     * An action was performed (code, name and its data): each toast whose action waits for it to
     * be cleaned is cleaned and closed.
     */
    public void actionPerformed(int action, String type, String... data) {
        if (DUMPINFO) {
            Log.i(TAG, "action performed: " + action + " " + type);
        }
        for (PresentToast toast : mToasts) {
            // The acknowledge code and the action's own data check must both match.
            if (toast.action != null && toast.action.cleanAcknowledge == action && toast.action.meetAction(action, data)) {
                // The toast is marked cleaned before close, so the state holds even if close
                // throws.
                toast.setState(PresentToast.STATE_CLEANED);
                try {
                    mActionDriver.close(toast.getId());
                } catch (RemoteException e) {
                    Log.w(TAG, "close", e);
                }
            }
        }
    }

    public void clickException(PresentToast toast) {
        Log.w(TAG, "action of toast " + toast.getId() + " failed");
    }

    /**
     * Why the next toast is cleaned (9: by its click), for the log.
     */
    public void setCleanType(int cleanType) {
        if (DUMPINFO) {
            Log.i(TAG, "clean type: " + cleanType);
        }
    }

    public PackageInfo getPackageInfo(String packageName) {
        try {
            return mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The GCM sender id: the host's "gcm_defaultSenderId" string, or null without one.
     */
    public String getDefaultSenderId() {
        // getIdentifier looks the string up by name at runtime in the host's resources; 0 means
        // there is none.
        int id = mContext.getResources().getIdentifier("gcm_defaultSenderId", "string", mContext.getPackageName());
        return id == 0 ? null : mContext.getString(id);
    }

    public PresentHistoryManager getHistoryManager() {
        return mHistoryManager;
    }

    public PigeonDelivery getPigeonDelivery() {
        return mPigeonDelivery;
    }

    public ActionDriverProxy getActionDriver() {
        return mActionDriver;
    }

    public NativeAppInfoProxy getNativeAppInfo() {
        return mNativeAppInfo;
    }

    public AraratData getCurrentAraratData() {
        return mPresentData;
    }

    private void loadToasts(String config) {
        if (config == null) {
            return;
        }
        // The list is replaced whole, so readers never see a half-built list.
        mToasts = PresentConfigParser.parse(config);
        // Read outside the Runnable, so the post uses the driver current at this moment; this
        // throws before startWork.
        final IActionDriver driver = mActionDriver.mDriver;
        // contentUpdated always runs on the main thread, whatever thread delivered the feed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                driver.contentUpdated();
            }
        });
    }

    /**
     * The host's action driver as the service's actions call it.
     */
    public static class ActionDriverProxy {
        final IActionDriver mDriver;

        ActionDriverProxy(IActionDriver driver) {
            mDriver = driver;
        }

        public void showActionConfirmDialog(String toastId, String text) throws RemoteException {
            mDriver.showActionConfirmDialog(toastId, text);
        }

        /**
         * Sends the broadcast action to the package, with data as its data; the action driver
         * takes the action first and has no place for the extras.
         */
        public boolean sendBroadcast(String packageName, String action, String data, String extra) throws RemoteException {
            return mDriver.sendBroadcast(action, packageName, null, data);
        }

        public void close(String toastId) throws RemoteException {
            mDriver.close(toastId);
        }

        public boolean handleUninstallApp(String processModule, String packageName, String extra) throws RemoteException {
            return mDriver.handleUninstallApp(processModule, packageName, extra);
        }
    }

    /**
     * The host's native app info as the service reads it.
     */
    public static class NativeAppInfoProxy {
        private final INativeAppInfo mInfo;

        NativeAppInfoProxy(INativeAppInfo info) {
            mInfo = info;
        }

        public long getUpdateCheckInterval() throws RemoteException {
            return mInfo.getUpdateCheckInterval();
        }

        public String getHostPackageName() throws RemoteException {
            return mInfo.getHostPackageName();
        }
    }

    /**
     * The data channel's assist: reads the current service's token, server and context.
     */
    private static class Assist extends AbsAraratAssist {
        @Override
        public String getToken() {
            // Reads through getInstance on every call, so a later token, server or context applies
            // to the next request.
            return getInstance().mAuthToken;
        }

        @Override
        public String getServer() {
            return getInstance().mServer;
        }

        @Override
        public Context getContext() {
            return getInstance().mContext;
        }

        @Override
        public boolean enableDebug() {
            return DUMPINFO;
        }
    }

    /**
     * The presentation feed: its content is the config of toasts. Content that has not changed
     * is loaded from the stored version when none is loaded yet.
     */
    private class PresentData extends AraratData {
        PresentData() {
            // Content is stored under "presentation" and the config under "presentation.conf".
            super("presentation");
        }

        @Override
        public String getDefaultConf() {
            return "{\"config\":{\"enable\":1,\"update_interval\":3600,\"domain_name\":{\"name\":\"server\",\"assign\":1},"
                    + "\"module_name\":\"ararat\"},\"urlpack\":{\"data_name\":{\"name\":\"data_name\",\"value\":\""
                    + dataname + "\",\"assign\":0}}}";
        }

        @Override
        public void onUpdate() {
            loadToasts(result.getCurrentResult());
        }

        @Override
        public void onNoUpdate() {
            // Only fills an empty list, so toasts already loaded are left alone when nothing
            // changed. A missing stored version is null and loadToasts ignores it.
            if (mToasts.isEmpty()) {
                loadToasts(AraratDatabase.getInstance().getVersionValue(dataname));
            }
        }
    }
}
