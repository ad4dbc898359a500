package com.daltedex.business.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM helpers.
 */
public class Utility {

    /**
     * The SIM operator's MCC+MNC, e.g. "46001"; empty without a SIM.
     */
    public static String getMncSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        // A missing telephony service also gives empty text.
        return operator == null ? "" : operator;
    }
}
