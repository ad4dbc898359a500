package com.eldedor.android.mediation.http;

import com.daltedex.business.utils.DavinciHelper;

/**
 * Stand-in for the mediation SDK's server addresses: its config lives on the maker's backend
 * (the davinci domain).
 */
public enum HttpCmd {
    GET_ORDER_CONFIG("/mediation/order_config");

    private final String mPath;

    HttpCmd(String path) {
        mPath = path;
    }

    public String getUrl() {
        return "https://" + DavinciHelper.getDomain() + mPath;
    }
}
