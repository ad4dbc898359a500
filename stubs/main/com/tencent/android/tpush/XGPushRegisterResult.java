package com.tencent.android.tpush;

/**
 * Plain stand-in for the XG push SDK's registration result: the device's push token.
 */
public class XGPushRegisterResult {

    private final String mToken;

    public XGPushRegisterResult(String token) {
        mToken = token;
    }

    /**
     * This gives the token; XG's result keeps the account and the token apart.
     */
    public String getAccount() {
        return mToken;
    }
}
