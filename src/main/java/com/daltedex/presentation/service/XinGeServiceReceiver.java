/*
 * Handles XinGe push callbacks. Text messages are wrapped in XingePigeonData and forwarded to the
 * pigeon delivery of PresentationSystem. A successful registration re-registers the account token
 * with PigeonRegistration when the token has changed or has not been marked as sent. The token and
 * its sent flag live in the history manager under the "XINGE" key and follow the same unbind,
 * store, bind order as the GCM path. The notification, unregister and tag callbacks are empty.
 */
package com.daltedex.presentation.service;

import android.content.Context;
import android.util.Log;

import com.daltedex.noah.presentation.pigeon.PigeonRegistration;
import com.daltedex.noah.presentation.pigeon.XingePigeonData;
import com.daltedex.noah.presentation.pigeon.XingePigeonRequest;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XinGeServiceReceiver extends XGPushBaseReceiver {

    public static final String UPDATE_PUSH_MESSAGE = "update_push_message";
    public static final String PRESENTATION_PUSH_MESSAGE = "push_message_trigger";

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// A null context or message drops the push without logging.
		if (context == null || message == null) {
			return;
		}

        String dataString = message.getContent();
        if (PresentationSystem.DUMPINFO) { Log.i("scyuan", "msg" + dataString);}
        // The raw content string is handed over as is; any parsing is left to XingePigeonData and
        // the delivery.
        XingePigeonData data = new XingePigeonData(dataString);
        PresentationSystem.getInstance().getPigeonDelivery().onMessageReceived(data);
	}

	/**
	 * Notification shown and clicked results are ignored.
	 */
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
	}
	
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
	}

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

	
	/**
	 * 注册结果
	 * errorCode = 0  注册成功，
	 * errorCode = 其他  注册失败
	 */
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
	    // A null message returns before errorCode is looked at, so even a success code is then
	    // dropped.
	    if (context == null || message == null) {
	        return;
	    }
        // Any nonzero errorCode is ignored without logging, and no token or flag is touched.
        if (errorCode == 0) {
            if (PresentationSystem.DUMPINFO) {
                Log.i("scyuan", "on Register Xinge account token: " + message.getAccount());
            }
            String token = message.getAccount();
            // For example, with "A" stored and "B" received, the flag is set to false, the unbind
            // runs, "B" is stored and then the bind runs.
            if (! token.equals(PresentationSystem.getInstance().getHistoryManager().getThirdpartyToken("XINGE"))) {
                if (PresentationSystem.DUMPINFO) { Log.i("scyuan", "account token has been changed"); }
                PresentationSystem.getInstance().getHistoryManager().setSendToServerResult("XINGE", false);
            }
            // The flag stays true after a past send only while the token is unchanged, and then no
            // requests are made.
            if (PresentationSystem.getInstance().getHistoryManager().getSendToServerResult("XINGE")) {
                if (PresentationSystem.DUMPINFO) { Log.i("scyuan", "has send to server"); }
                return;
            }

            // The unbind runs before the new token is saved and the bind after, the same order as
            // the GCM service.
            XingePigeonRequest unbindRequest = new XingePigeonRequest("unbind");
            PigeonRegistration.getInstance().runRegistration(unbindRequest);
            PresentationSystem.getInstance().getHistoryManager().setThirdpartyToken("XINGE", token);

            XingePigeonRequest bindRequest = new XingePigeonRequest("bind");
            PigeonRegistration.getInstance().runRegistration(bindRequest);

        }
	}

    /**
     * Tag set results are ignored, like tag deletion.
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }
}
