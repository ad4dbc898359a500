package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Plain stand-in for the XG push SDK's manager: registering gives the device a token made here and
 * reports it to the app's receiver with a FEEDBACK broadcast, as the SDK does.
 */
public class XGPushManager {

    private static String sToken;

    public static synchronized void registerPush(Context context) {
        if (sToken == null) {
            sToken = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra("feedback_type", "register");
        intent.putExtra("error_code", 0);
        intent.putExtra("token", sToken);
        context.sendBroadcast(intent);
    }
}
