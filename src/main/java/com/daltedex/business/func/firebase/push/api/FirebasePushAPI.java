package com.daltedex.business.func.firebase.push.api;

import com.daltedex.business.func.firebase.push.model.AlarmMessage;
import com.daltedex.business.func.firebase.push.model.AlarmMessageQueryResult;
import com.daltedex.business.func.firebase.push.model.BaseResult;
import com.daltedex.business.func.firebase.push.model.PushMessage;
import com.daltedex.business.func.firebase.push.model.PushSettingResult;
import com.daltedex.business.func.firebase.push.model.SubscribeRequestBody;
import com.daltedex.business.func.firebase.push.model.SubscribeResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The maker's push API (JSON in, JSON out).
 */
public interface FirebasePushAPI {

    /**
     * Paths are relative to RetrofitManager's base URL. Each Observable makes its request on
     * subscribe, emits the parsed body once and errors with HttpException on a non-2xx status.
     */
    @POST("push/subscribe_topic")
    Observable<SubscribeResult> subscribeTopic(@Body SubscribeRequestBody body);

    @POST("push/send_message")
    Observable<BaseResult> sendMessage(@Body PushMessage message);

    /**
     * The RequestBody endpoints take a map made by RetrofitManager.getRequestBody; the others send
     * their model as Gson writes it.
     */
    @POST("push/query_receiver_setting")
    Observable<PushSettingResult> queryReceiverSetting(@Body RequestBody body);

    @POST("push/modify_receiver_setting")
    Observable<BaseResult> modifyReceiverSetting(@Body RequestBody body);

    @POST("push/send_alarm_message")
    Observable<BaseResult> sendAlarmMessage(@Body AlarmMessage message);

    @POST("push/query_alarm_message")
    Observable<AlarmMessageQueryResult> queryAlarmMessage(@Body RequestBody body);

    @POST("push/revoke_alarm_message")
    Observable<BaseResult> revokeAlarmMessage(@Body RequestBody body);
}
