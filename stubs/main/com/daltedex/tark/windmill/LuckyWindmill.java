package com.daltedex.tark.windmill;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's lucky-windmill library (an ad-driven mini-game, not rebuilt): start
 * opens the game for an ad position; the stand-in has no game screen, so it only tells the
 * listener that the game shows, and only once init has given it a mediation.
 */
public class LuckyWindmill {

    private static final String TAG = "LuckyWindmill";

    private static IMediationProvider sProvider;

    public interface Listener {
        void onShow();

        void onAdsShow();

        void onAdsClick();

        void onAdsClose();

        void onTryAgain();

        void onExit();
    }

    public static void init(IMediationProvider provider) {
        sProvider = provider;
    }

    public static void start(Context context, int id, Listener listener, int type) {
        if (sProvider == null || sProvider.getMediation() == null) {
            Log.w(TAG, "not initialised, position " + id);
            return;
        }
        Log.i(TAG, "start, position " + id + ", type " + type);
        if (listener != null) {
            listener.onShow();
        }
    }
}
