/*
 * Obtains and stores the activation token. The singleton starts a background HandlerThread and
 * initialises the Eden SDK with EdenAssist. activate hands the work to an optional delegate or
 * runs doActivate on that thread. Both paths end in activateFinished, which parses the token,
 * saves it in shared preferences with the app version code, and notifies registered listeners. The
 * isActivating flag lets only one activation run at a time, and the stored old token decides
 * between a NEW and an UPGRADE activation.
 */
package com.daltedex.business.func.noah.eden;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;
import com.daltedex.eden.ActivateType;
import com.daltedex.eden.EdenActive;
import com.daltedex.eden.ITokenRequirer;
import com.daltedex.tark.serverlocating.ServerLocator;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Activator {

    private static Activator sIns;
    private Context mContext;
    private Handler mHandler;
    private final ArrayList<OnTokenAvailable> mListeners = new ArrayList<>();
    private volatile boolean isActivating = false;
    /**
     * Static and set from Eden's activation result; here it is read only for the activateFinished
     * usage params.
     */
    private static boolean isActivateComplete = false;
    private IActivatorDelegate mDelegate;
    /**
     * Posted 3 s after each finished token, so repeat activate calls are dropped during that
     * window.
     */
    Runnable clearActivatingRunnable = new Runnable() {
        @Override
        public void run() {
            isActivating = false;
        }
    };

    /**
     * Only the first caller's context is used, and only its application context is kept.
     */
    public static synchronized Activator getInstance(Context context) {
        if (sIns == null) {
            sIns = new Activator(context);
        }
        return sIns;
    }

    private Activator(Context context) {
        mContext = context.getApplicationContext();
        // isUpgrade is true when the current version code differs from the one saved at the last
        // accepted token. An old token already stored is not overwritten. Clearing the current
        // token makes TokenProvider.checkToken see no token and start activation again.
        if(TokenProvider.isUpgrade(mContext)){
            //先存储下原来的token作为兜底
            String oldToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_TOKEN);
            String newOldToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN);
            if(!TextUtils.isEmpty(oldToken) && TextUtils.isEmpty(newOldToken)){
                SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_OLD_TOKEN, oldToken);
            }
            //升级产生的存在缓存token 需要清空
            SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN,null);
        }
        init(mContext);
    }

    public void setDelegate(IActivatorDelegate delegate) {
        mDelegate = delegate;
    }

    public interface OnTokenAvailable {
        void onTokenAvailable(String auth_token);
    }

    public void registerActivateListener(final OnTokenAvailable listener) {
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterActivateListener(final OnTokenAvailable listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Listeners are copied under the lock and called outside it, so a listener may unregister
     * itself during its callback, as TokenProvider's does, without changing the list being walked.
     */
    private void notifyTokenAvailable(String auth_token) {
        Object[] listeners;
        synchronized (mListeners) {
            if (mListeners.size() > 0) {
                listeners = mListeners.toArray();
            } else {
                listeners = null;
            }
        }
        if (listeners != null) {
            for (int i = 0, size = listeners.length; i < size; i++) {
                final OnTokenAvailable listener = (OnTokenAvailable) listeners[i];
                listener.onTokenAvailable(auth_token);
            }
        }
    }

    /**
     * Eden activation and the delayed flag reset run on this thread, not on the caller's.
     */
    private void init(Context context) {
        HandlerThread thread = new HandlerThread("activator");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        initEden(context);
    }

    private ITokenRequirer mITokenRequirer = new ITokenRequirer() {
        @Override
        public void onActivateResult(boolean isSuccess) {
            // Init status is set to COMPLETE even when activation fails; a failed one may be
            // tried again.
            isActivateComplete = isSuccess;
            if (!isSuccess) {
                isActivating = false;
            }
            bbase.loge("Activator->activate onActivateResult ->" + isSuccess);
            bbase.Ext.setCurBBaseInitStatus(bbase.BBaseInitStatus.COMPLETE);
            if (isSuccess) {
                //激活成功后，记录服务器区域
                try {
                    // If recording fails, the locator is initialised with ServerLocatorAssist and
                    // recording is tried once more; an exception on that retry is not caught here.
                    ServerLocator.recordServerRegion(true);
                } catch (Exception e){
                    ServerLocator.initialize(new ServerLocatorAssist());
                    ServerLocator.recordServerRegion(true);
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        @Override
        public void onTokenAvailable(String authToken) {
            bbase.loge("Activator->activate onTokenAvailable");
            activateFinished(authToken);
        }

        @Override
        public void onRecommendAvailable(String s) {

        }
    };

    private void initEden(Context context) {
        EdenActive.initialize(new EdenAssist(context));
    }

    public synchronized void activate() {
        // Calls are dropped while activation is in progress. On the Eden path the flag clears
        // 3 s after a token arrives, or when the activation fails.
        if (isActivating) {
            bbase.loge("Activator->activate isActivating return");
            return;
        }
        isActivating = true;
        // On the delegate path the flag clears as soon as the delegate answers; an empty result is
        // dropped without calling activateFinished.
        if (mDelegate != null) {
            bbase.loge("Activator->activate with delegate");

            mDelegate.activate(new IActivatorDelegate.IActivateResult() {

                @Override
                public void onResult(String result) {
                    isActivating = false;
                    bbase.loge("Activator-> delegate activate ret empty = " + TextUtils.isEmpty(result));
                    if (!TextUtils.isEmpty(result)) {
                        activateFinished(result);
                    }
                }

            }); // delegate execute activate and callback
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doActivate();
                }
            });
        }
    }

    private void doActivate() {
        bbase.loge("Activator->activate start");
        ActivateType acType = getActivateType();
        bbase.usage().recordNoFireBase("/B/ACTIVATE_REQUEST", acType.name());
        EdenActive.activate(acType, mContext);
        // Both callbacks go to mITokenRequirer: the result sets the init status, and the token
        // leads to activateFinished.
        EdenActive.getActivateResult(mContext, mITokenRequirer);
        EdenActive.getToken(mContext, mITokenRequirer);
    }

    private synchronized void activateFinished(String token) {
        // Posted before the token is checked, so the 3 s reset also happens when the token turns
        // out to be invalid.
        mHandler.postDelayed(clearActivatingRunnable, 3000); //延迟3s解除激活中状态
        String tokenRet = parseToken(token);
        String oldToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN);
        bbase.loge("Activator->activate activateFinished: token received");
        bbase.loge("Activator->activate activateFinished: oldToken present " + !TextUtils.isEmpty(oldToken));
        Map param = new HashMap();
        param.put("token", tokenRet);
        param.put("oldToken", oldToken);
        param.put("isActivateComplete", isActivateComplete);
        // A token is accepted only if it is non-empty and differs from the stored old token; a
        // repeat is reported as invalid, and nothing is saved or notified. On acceptance the token
        // fills both slots, so the same token next time counts as a repeat. The saved version code
        // keeps isUpgrade false until the version changes.
        if (!TextUtils.isEmpty(tokenRet) && !tokenRet.equals(oldToken)) {
            bbase.usage().recordNoFireBase("/B/ACTIVATE_FINISH", param);
            final int currentVC = Utils.getVersionCode(mContext);
            bbase.loge("Activator", "activateFinished version: " + currentVC);
            SharePreUtils.getInstance(mContext).setIntValue(SettingId.LAST_ACTIVATE_VERSION, currentVC);
            SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_TOKEN, tokenRet);
            SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, tokenRet);
            notifyTokenAvailable(tokenRet);
        } else {
            //本次token获取无效
            bbase.usage().recordNoFireBase("/B/ACTIVATE_TOKEN_INVALID", param);
        }

    }

    /**
     * Example: a=1; auth_token="abc" splits on ';' into a=1 and auth_token="abc". The second part
     * gives key auth_token and value "abc", and removing the quotes leaves abc. Without an
     * auth_token pair, the whole input comes back with quotes removed; null or empty input gives
     * an empty string.
     */
    private String parseToken(String token) {
        String authToken = token;
        if (TextUtils.isEmpty(authToken)) {
            return "";
        }
        String data[] = authToken.split(";");
        if (data != null) {
            for (String value : data) {
                String[] ret = null;
                if (value != null) {
                    ret = value.split("=");
                    if (ret != null && ret.length > 1) {
                        String key = ret[0].trim();
                        String val = ret[1].trim();
                        if ("auth_token".equals(key)) {
                            authToken = val;
                            break;
                        }
                    }
                }
            }
        }
        authToken = authToken.replace("\"", "");
        return authToken;
    }

    /**
     * @return new activate or upgrade
     */
    private ActivateType getActivateType() {
        // NEW while the old-token slot is empty; UPGRADE once the constructor or activateFinished
        // has stored a token there.
        String token = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN);
        if (TextUtils.isEmpty(token)) {
            return ActivateType.NEW;
        }
        return ActivateType.UPGRADE;
    }

    public boolean isActivating() {
        return isActivating;
    }

    public void setActivating(boolean activating) {
        isActivating = activating;
    }
}
