/*
 * Registers one lucky-windmill manager with bbase.Ext and starts the windmill feature for an ad
 * space id read from the account material config. init gives the windmill library a way to reach
 * the hades mediation object. Each showLuckWind overload funnels into the four-argument one, with
 * defaults of a null listener, record true and type 0. That method records usage, stops when
 * offline, then starts the windmill with a wrapper listener that logs shown, click and close
 * events and forwards every event except onShow to the caller.
 */
package com.daltedex.business.func.luckwind;

import com.android.utils.hades.sdk.Hades;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.Utils;
import com.daltedex.tark.windmill.IMediationProvider;
import com.daltedex.tark.windmill.LuckyWindmill;
import com.eldedor.android.mediation.api.IMediation;

public class LuckWindManagerImpl implements LuckWindManager {

    private static LuckWindManagerImpl sInstance;
    private static final Object LOCK = new Object();
    /**
     * Read once in the constructor, so later changes to the account's luckwind config are not
     * picked up by this instance.
     */
    private int mLuckwindId;

    private LuckWindManagerImpl() {
        mLuckwindId = bbase.account().getMaterial().getLuckwind().getDavinciId();
    }

    /**
     * The instance is built at most once under LOCK, but it is handed to bbase.Ext on every call,
     * even when it already existed.
     */
    public static void registerInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new LuckWindManagerImpl();
                }
            }
        }
        bbase.Ext.setLuckWindManager(sInstance);
    }

    @Override
    public void init() {
        // Hands the windmill library a provider that returns the hades SDK's mediation object at
        // the moment it is asked, not when init runs.
        LuckyWindmill.init(new IMediationProvider() {
            @Override
            public IMediation getMediation() {
                return Hades.sMediation;
            }
        });
    }

    @Override
    public void showLuckWind() {
        showLuckWind(null);
    }

    @Override
    public void showLuckWind(LuckyWindmill.Listener listener) {
        showLuckWind(listener, true);
    }

    @Override
    public void showLuckWind(LuckyWindmill.Listener listener, boolean record) {
        showLuckWind(listener, record, 0);
    }

    @Override
    public void showLuckWind(final LuckyWindmill.Listener listener, final boolean record, int type) {
        // The feature pageview is counted before the network check, so an offline call records a
        // pageview but no should-show.
        if (record)
            bbase.usage().recordADFeaturePv(mLuckwindId);
        if (!Utils.isNetworkAvailable(bbase.app()))
            return;
        if (record)
            bbase.usage().recordADShouldShow(mLuckwindId);

        // The listener given to the library is always a non-null wrapper, so a null caller
        // listener only skips forwarding and never skips the usage records.
        LuckyWindmill.start(bbase.app(), mLuckwindId, new LuckyWindmill.Listener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onAdsShow() {
                if (record)
                    bbase.usage().recordADShown(mLuckwindId);

                if (listener != null)
                    listener.onAdsShow();
            }

            @Override
            public void onAdsClick() {
                if (record)
                    bbase.usage().recordADClick(mLuckwindId);

                if (listener != null)
                    listener.onAdsClick();
            }

            @Override
            public void onAdsClose() {
                if (record)
                    bbase.usage().recordADClose(mLuckwindId);

                if (listener != null)
                    listener.onAdsClose();
            }

            // Try-again and exit are forwarded without any usage record, whatever the value of
            // record.
            @Override
            public void onTryAgain() {
                if (listener != null)
                    listener.onTryAgain();
            }

            @Override
            public void onExit() {
                if (listener != null)
                    listener.onExit();
            }
        }, type);
    }

    @Override
    public void doTest() {

    }

    @Override
    public void destroy() {

    }
}
