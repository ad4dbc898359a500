package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Plain stand-in for the Tencent XG push SDK's receiver base (a push service no registry here
 * serves): hands a PUSH_MESSAGE broadcast (extra "content") to onTextMessage, and a FEEDBACK
 * broadcast of type "register" (extras "error_code", "token") to onRegisterResult.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content")));
        } else if (ACTION_FEEDBACK.equals(intent.getAction()) && "register".equals(intent.getStringExtra("feedback_type"))) {
            onRegisterResult(context, intent.getIntExtra("error_code", -1),
                    new XGPushRegisterResult(intent.getStringExtra("token")));
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
}
