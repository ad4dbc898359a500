/*
 * Static gate for work that needs an activation token. With a delegate set, token reads and checks
 * go to it. Otherwise the token comes from shared preferences, and a missing token or a changed
 * version code starts Activator.activate. tokenVaildAction queues callbacks and runs them at once
 * if the token already checks out. If not, they run when Activator next reports a token, through
 * one shared listener that removes itself after firing.
 */
package com.daltedex.business.func.noah.eden;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 提供是否有TOKEN 如果没有则激活
 */

public class TokenProvider {

    private static ITokenProviderDelegate mDelegate;

    public static void setTokenProviderDelegate(ITokenProviderDelegate delegate) {
        mDelegate = delegate;
    }


    public static String getToken(Context context) {
        if (mDelegate != null) {
            return mDelegate.getToken(context);
        }
        return SharePreUtils.getInstance(context).getStringValue(SettingId.ACTIVATE_TOKEN);
    }

    /**
     * Token校验
     *
     * @param context
     * @return True: Validation | False: Invalid
     */
    public static boolean checkToken(Context context) {
        if (mDelegate != null) {
            return mDelegate.checkToken(context);
        }
        // Example: the last accepted token saved version code 11 and the app is now 12, so
        // isUpgrade is true and activation starts even with a stored token. The call returns false
        // at once because activation finishes later.
        if (TextUtils.isEmpty(getToken(context)) || isUpgrade(context)) {
            Activator.getInstance(context).activate();
            return false;
        }
        return true;
    }

    public static boolean isUpgrade(Context context) {
        int currentVersion = Utils.getVersionCode(context);
        int lastActivateVersion = SharePreUtils.getInstance(context).getIntValue(SettingId.LAST_ACTIVATE_VERSION);
        return currentVersion != lastActivateVersion;
    }

    private static Activator.OnTokenAvailable mTokenListener;
    private static CopyOnWriteArrayList<TokenVaildActionCallBack> callBacks;
    public synchronized static void tokenVaildAction(TokenVaildActionCallBack callBack){
        if(callBack==null) return;
        if(callBacks == null){
            callBacks = new CopyOnWriteArrayList<>();
        }
        callBacks.add(callBack);
        // Only one listener exists at a time; while it is pending, further callbacks just join the
        // list.
        if(mTokenListener == null) {
            mTokenListener = new Activator.OnTokenAvailable() {
                @Override
                public void onTokenAvailable(String auth_token) {
                    // The listener unregisters itself after firing, and this field is cleared.
                    Activator.getInstance(bbase.app()).unregisterActivateListener(this);
                    mTokenListener = null;
                    if(callBacks!=null){
                        // CopyOnWriteArrayList allows removal while iterating; each callback runs
                        // once, by whichever loop removes it.
                        for(TokenVaildActionCallBack back : callBacks){
                            if(callBacks.remove(back)) back.onSuccess();
                        }
                    }
                }
            };
        }
        // The listener is registered before checkToken can start activation, so a token reported
        // by that activation finds it in place.
        Activator instance = Activator.getInstance(bbase.app());
        instance.registerActivateListener(mTokenListener);
        // Token already valid: the listener is dropped, and every queued callback, including
        // earlier ones still waiting, runs now on this thread.
        if(checkToken(bbase.app())){
            instance.unregisterActivateListener(mTokenListener);
            mTokenListener = null;
            for(TokenVaildActionCallBack back : callBacks){
                if(callBacks.remove(back)) back.onSuccess();
            }
        }
    }

    public synchronized static boolean removeTokenValidAction(TokenVaildActionCallBack callBack){
        if(callBacks!=null){
            return callBacks.remove(callBack);
        }
        return false;
    }

    public interface TokenVaildActionCallBack{
        void onSuccess();
    }

}
