package com.android.utils.hades.sdk;

import android.content.Context;

import com.android.utils.hades.a.b;
import com.android.utils.hades.sp.c;
import com.eldedor.android.mediation.api.IMediation;
import com.eldedor.android.mediation.api.IMediationManager;

/**
 * Stand-in for the hades ad SDK's entry (an ad service, not rebuilt): a(Context, b) starts it
 * with the host's assist and hands out the mediation (o binds ads to views, p_2 loads them);
 * a(boolean) takes the user's consent to personalised ads, which the stand-in's placeholders never
 * are; e() tells whether one of its full-screen ads is on screen.
 */
public class f {

    public static IMediation o;
    public static IMediationManager p_2;

    static Context sContext;
    static b sAssist;
    static volatile boolean sShown;

    public static void a(Context context, b assist) {
        sContext = context.getApplicationContext();
        sAssist = assist;
        Mediation mediation = new Mediation();
        o = mediation;
        p_2 = mediation;
        c.load();
    }

    public static void a(boolean personalized) {
    }

    public static boolean e() {
        return sShown;
    }
}
