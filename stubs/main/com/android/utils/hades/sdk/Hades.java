package com.android.utils.hades.sdk;

import android.content.Context;

import com.android.utils.hades.sp.PluginClient;
import com.eldedor.android.mediation.api.IMediation;
import com.eldedor.android.mediation.api.IMediationManager;

/**
 * Stand-in for the hades ad SDK's entry (an ad service, not rebuilt): init starts it with the
 * host's assist and hands out the mediation (sMediation binds ads to views, sMediationManager
 * loads them); setPersonalizedAds takes the user's consent to personalised ads, which the
 * stand-in's placeholders never are; isShown tells whether one of its full-screen ads is on
 * screen.
 */
public class Hades {

    public static IMediation sMediation;
    public static IMediationManager sMediationManager;

    static Context sContext;
    static HadesAssist sAssist;
    static volatile boolean sShown;

    public static void init(Context context, HadesAssist assist) {
        sContext = context.getApplicationContext();
        sAssist = assist;
        Mediation mediation = new Mediation();
        sMediation = mediation;
        sMediationManager = mediation;
        PluginClient.load();
    }

    public static void setPersonalizedAds(boolean personalized) {
    }

    public static boolean isShown() {
        return sShown;
    }
}
