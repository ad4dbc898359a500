package com.daltedex.business.func.firebase.push;

import android.content.Intent;

import com.daltedex.business.func.firebase.push.model.AlarmMessage;
import com.daltedex.business.func.firebase.push.model.AlarmMessageQueryResult;
import com.daltedex.business.func.firebase.push.model.PushMessage;
import com.daltedex.business.func.firebase.push.model.QueryState;

import io.reactivex.Observable;

/**
 * Firebase topic subscription and the maker's push API, behind bbase.fpush().
 */
public interface FPushManager {

    void init();

    void doTest();

    void destroy();

    void setNotificationIcon(int icon);

    Observable<Boolean> subscribeBasicTopic();

    Observable<Boolean> sendMessage(PushMessage pushMessage);

    Observable<Boolean> queryReceiverSetting();

    Observable<Boolean> modifyReceiverSetting(boolean p2p_forbidden);

    Observable<Boolean> sendAlarmMessage(AlarmMessage alarmMessage);

    /**
     * The result extends BaseResult, so it carries the error code and message too.
     */
    Observable<AlarmMessageQueryResult> queryAlarmMessage(QueryState queryState);

    /**
     * task_id is the id the server gave the alarm message, as AlarmMessage.getTaskId returns it.
     */
    Observable<Boolean> revokeAlarmMessage(int task_id);

    void recordEnterIfNeed(Intent intent);

    void setFirebasePushAssist(FirebasePushAssist firebasePushAssist);

    FirebasePushAssist getFirebasePushAssist();

    void refreshFirebaseToken();
}
