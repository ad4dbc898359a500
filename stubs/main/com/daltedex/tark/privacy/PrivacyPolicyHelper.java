package com.daltedex.tark.privacy;

import android.content.Context;

/**
 * Replacement for the maker's privacy library: the user's consent to personalised ads, kept in
 * the app's preferences (given until the user withdraws it).
 */
public class PrivacyPolicyHelper {

    private static final String PREFS = "privacy_policy";
    private static final String KEY_ADVERTISEMENT = "subscribe_advertisement";
    private static PrivacyPolicyHelper sInst;

    private final Context mContext;

    private PrivacyPolicyHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PrivacyPolicyHelper getInst(Context context) {
        if (sInst == null || sInst.mContext != context.getApplicationContext()) {
            sInst = new PrivacyPolicyHelper(context);
        }
        return sInst;
    }

    public boolean isSubscribeAdvertisementEnabled() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ADVERTISEMENT, true);
    }

    public void setSubscribeAdvertisementEnabled(boolean enabled) {
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ADVERTISEMENT, enabled).apply();
    }
}
