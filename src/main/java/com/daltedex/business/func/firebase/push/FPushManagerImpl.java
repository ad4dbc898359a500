/*
 * Manages Firebase push for the app: it subscribes the device to its basic topics and wraps the
 * push backend's Retrofit calls into RxJava Observables. registerInstance creates the single
 * instance and hands it to bbase. init then decides, from the stored app version code and the
 * token last subscribed with success, whether to subscribe now, schedule retries after one and ten
 * minutes, or force a new Firebase token. All of that state lives in SharePreUtils keys shared by
 * the static Handler, doFirebaseSubscribe and subscribeTopicForFixReferrer. Every backend call
 * goes through transformToBoolean or wrapperResult and then wrapperBasic, which add threading and
 * usage events for request, success and failure.
 */
package com.daltedex.business.func.firebase.push;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.business.bbase;
import com.daltedex.business.func.firebase.FirebaseInfoUtils;
import com.daltedex.business.func.firebase.push.api.FirebasePushAPI;
import com.daltedex.business.func.firebase.push.exception.ResultWrapperException;
import com.daltedex.business.func.firebase.push.model.AlarmMessage;
import com.daltedex.business.func.firebase.push.model.AlarmMessageQueryResult;
import com.daltedex.business.func.firebase.push.model.BaseResult;
import com.daltedex.business.func.firebase.push.model.PushMessage;
import com.daltedex.business.func.firebase.push.model.PushSettingResult;
import com.daltedex.business.func.firebase.push.model.QueryState;
import com.daltedex.business.func.firebase.push.model.SubscribeRequestBody;
import com.daltedex.business.func.firebase.push.model.SubscribeResult;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;
import retrofit2.Retrofit;

/**
 * Holds one optional FirebasePushAssist; every other piece of state lives in static fields or in
 * SharePreUtils, so it outlives this object.
 */
public class FPushManagerImpl implements FPushManager {
    private static final String TAG = "FPushManagerImpl";
    private static FPushManagerImpl sInstance;
    /**
     * Guards creation of sInstance inside registerInstance.
     */
    public static final Object lock = new Object();
    /**
     * Labels sent as the "record" value of usage events, telling one backend call from another in
     * the request, success and failure reports.
     */
    private static final String VALUE_SUBSCRIBE_TOPIC = "SUBSCRIBE_TOPIC";
    private static final String VALUE_SEND_MESSAGE = "SEND_MESSAGE";
    private static final String VALUE_QUERY_RECEIVER_SETTING = "QUERY_RECEIVER_SETTING";
    private static final String VALUE_MODIFY_RECEIVER_SETTING = "MODIFY_RECEIVER_SETTING";
    private static final String VALUE_SEND_ALARM_MESSAGE = "SEND_ALARM_MESSAGE";
    private static final String VALUE_QUERY_ALARM_MESSAGE = "QUERY_ALARM_MESSAGE";
    private static final String VALUE_REVOKE_ALARM_MESSAGE = "REVOKE_ALARM_MESSAGE";
    /**
     * Handler message codes: 1000 triggers the one-minute retry subscription and 1010 the
     * ten-minute one.
     */
    private static final int SUBSCRIBE_TOPIC_INITIATIVE_ON_ONE_MINUTE = 1000;
    private static final int SUBSCRIBE_TOPIC_INITIATIVE_ON_TEN_MINUTES = 1010;
    /**
     * Version code stored after each doFirebaseSubscribe run; 0, the read default, means no run
     * has stored one yet.
     */
    private static final String SP_KEY_FPUSH_VERSION_RECORD = "fpush_version_record";
    /**
     * Firebase token saved when subscribeBasicTopic completes; doFirebaseSubscribe skips
     * subscribing while the current token equals it.
     */
    private static final String SP_KEY_SUBSCRIBE_TOPIC_LAST_SUCCESS_FIREBASE_TOKEN =
            "subscribe_topic_last_success_firebase_token";
    /**
     * Read with default true and set to false the first time the delayed retries are scheduled, so
     * that scheduling happens once for as long as the stored preference stays.
     */
    private static final String SP_KEY_SUBSCRIBE_TOPIC_FREQUENT = "subscribe_topic_frequent";
    /**
     * Time of the latest subscribe attempt, written by the immediate subscribe and by every
     * Handler message; subscribeTopicForFixReferrer measures elapsed time from it.
     */
    private static final String SP_KEY_FPUSH_LAST_SUBSCRIBE_TOPIC_INITIATIVE_TIME =
            "fpush_last_subscribe_topic_initiative_time";
    /**
     * Set to true only when the matching delayed subscription emits true; a failed or unsent retry
     * leaves it false so it can be re-triggered later.
     */
    private static final String SP_KEY_SUBSCRIBE_TOPIC_INITIATIVE_ON_ONE_MINUTE =
            "subscribe_topic_initiative_on_one_minute";
    private static final String SP_KEY_SUBSCRIBE_TOPIC_INITIATIVE_ON_TEN_MINUTES =
            "subscribe_topic_initiative_on_ten_minutes";

    private FirebasePushAssist mFirebasePushAssist;
    /**
     * Main-looper Handler that runs the delayed subscriptions; being static, its queued messages
     * don't depend on any one manager instance.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The timestamp is written before the switch, so each delivered message restarts the
            // elapsed-time window used by subscribeTopicForFixReferrer.
            SharePreUtils.getInstance().putLong(SP_KEY_FPUSH_LAST_SUBSCRIBE_TOPIC_INITIATIVE_TIME, System.currentTimeMillis());
            switch (msg.what) {
                case SUBSCRIBE_TOPIC_INITIATIVE_ON_ONE_MINUTE:
                    // Reaches the manager through bbase.fpush(), so registerInstance must have run
                    // before a message is delivered; an emitted false leaves the flag unset.
                    bbase.fpush().subscribeBasicTopic().subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean subscribed) throws Exception {
                            if (subscribed) {
                                SharePreUtils.getInstance().putBoolean(SP_KEY_SUBSCRIBE_TOPIC_INITIATIVE_ON_ONE_MINUTE, true);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ThrowableExtension.printStackTrace(throwable);
                        }
                    });
                    break;
                case SUBSCRIBE_TOPIC_INITIATIVE_ON_TEN_MINUTES:
                    bbase.fpush().subscribeBasicTopic().subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean subscribed) throws Exception {
                            if (subscribed) {
                                SharePreUtils.getInstance().putBoolean(SP_KEY_SUBSCRIBE_TOPIC_INITIATIVE_ON_TEN_MINUTES, true);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ThrowableExtension.printStackTrace(throwable);
                        }
                    });
                    break;
            }
        }
    };


    /**
     * Creates the instance at most once under the lock, but passes it to bbase.Ext on every call.
     */
    public static void registerInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null)
                    sInstance = new FPushManagerImpl();
            }
        }
        bbase.Ext.setFPushManager(sInstance);
    }

    @Override
    public void init() {
        // Subscription runs only when the account's Firebase config exists and asks for
        // auto-subscribe.
        if (bbase.account().getFirebase() != null
                && bbase.account().getFirebase().isAutoSubscribe()) {
            doFirebaseSubscribe();
        }
    }

    /**
     * With no stored version or the same version, it subscribes if the token changed; after a
     * version change it forces a new token instead. Example: stored 5 and current 6 takes the
     * refresh branch, then 6 is stored, so later launches take the first branch.
     */
    private void doFirebaseSubscribe() {
        int currentVersion = Utils.getVersionCode(bbase.app());
        int recordVersion = SharePreUtils.getInstance().getInt(SP_KEY_FPUSH_VERSION_RECORD, 0);
        if (recordVersion == 0 || recordVersion == currentVersion) {
            String lastSuccessSendToken = SharePreUtils.getInstance().getString(SP_KEY_SUBSCRIBE_TOPIC_LAST_SUCCESS_FIREBASE_TOKEN, null);
            String currentToken = FirebaseInfoUtils.getFirebaseToken();
            // Reduces to "no saved token, or saved token differs from the current one"; a null
            // current token with a saved token also counts as changed.
            if (TextUtils.isEmpty(lastSuccessSendToken) || (!TextUtils.isEmpty(lastSuccessSendToken) && !lastSuccessSendToken.equals(currentToken))) {
                // The subscription starts only after TokenProvider reports a valid token through
                // onSuccess.
                TokenProvider.tokenVaildAction(new TokenProvider.TokenVaildActionCallBack() {
                    @Override
                    public void onSuccess() {
                        SharePreUtils.getInstance().putLong(SP_KEY_FPUSH_LAST_SUBSCRIBE_TOPIC_INITIATIVE_TIME, System.currentTimeMillis());
                        // The immediate attempt ignores its result; its doOnComplete records the
                        // token when the call completes.
                        FPushManagerImpl.this.subscribeBasicTopic().subscribe(new EmptyObserverImpl());
                        boolean isFrequent = SharePreUtils.getInstance().getBoolean(SP_KEY_SUBSCRIBE_TOPIC_FREQUENT, true);
                        if (isFrequent) {
                            SharePreUtils.getInstance().putBoolean(SP_KEY_SUBSCRIBE_TOPIC_FREQUENT, false);
                            // Delays of 60,000 ms and 600,000 ms; both are posted only while the
                            // frequent flag still reads true.
                            mHandler.sendEmptyMessageDelayed(SUBSCRIBE_TOPIC_INITIATIVE_ON_ONE_MINUTE, 1 * 60 * 1000);
                            mHandler.sendEmptyMessageDelayed(SUBSCRIBE_TOPIC_INITIATIVE_ON_TEN_MINUTES, 10 * 60 * 1000);
                        }
                    }
                });
            }

        } else {
            bbase.log(TAG, "RefreshFirebaseTokenService");
            refreshFirebaseToken();
        }
        // Stored after either branch, so the next init compares against the version seen now.
        SharePreUtils.getInstance().putInt(SP_KEY_FPUSH_VERSION_RECORD, currentVersion);
        subscribeTopicForFixReferrer();
    }

    // Re-triggers a delayed topic subscription whose success was never recorded
    private void subscribeTopicForFixReferrer() {
        boolean oneMin = SharePreUtils.getInstance().getBoolean(SP_KEY_SUBSCRIBE_TOPIC_INITIATIVE_ON_ONE_MINUTE, false);
        boolean tenMin = SharePreUtils.getInstance().getBoolean(SP_KEY_SUBSCRIBE_TOPIC_INITIATIVE_ON_TEN_MINUTES, false);
        long lastInitiativeTime = SharePreUtils.getInstance().getLong(SP_KEY_FPUSH_LAST_SUBSCRIBE_TOPIC_INITIATIVE_TIME, 0);
        // Example: last attempt 12 minutes ago picks only the ten-minute branch, so an unset
        // one-minute flag is not retried; 5 minutes ago sends the one-minute message unless it
        // already succeeded; under a minute, or a stored 0, sends nothing.
        if (lastInitiativeTime != 0 && System.currentTimeMillis() - lastInitiativeTime > 10 * 60 * 1000) {
            if (!tenMin)
                mHandler.sendEmptyMessage(SUBSCRIBE_TOPIC_INITIATIVE_ON_TEN_MINUTES);
        } else if (lastInitiativeTime != 0 && System.currentTimeMillis() - lastInitiativeTime > 1 * 60 * 1000) {
            if (!oneMin)
                mHandler.sendEmptyMessage(SUBSCRIBE_TOPIC_INITIATIVE_ON_ONE_MINUTE);
        }
    }

    @Override
    public void doTest() {
    }

    @Override
    public void setNotificationIcon(int icon) {
        // Stored in a static field of FPushUtil, so it applies to all notifications built after
        // this call.
        FPushUtil.icon = icon;
    }


    @Override
    public Observable<Boolean> subscribeBasicTopic() {
        final SubscribeRequestBody requestBody = SubscribeRequestBody.createSubscribeRequestBody();
        // Missing Firebase id or token fails at once with an error Observable and a precondition
        // usage event; no request is made and wrapperBasic's events are skipped.
        if (TextUtils.isEmpty(requestBody.getFirebaseId()) || TextUtils.isEmpty(requestBody.getFirebaseToken())) {
            Map<String, Object> record = new HashMap<>();
            record.put("record", VALUE_SUBSCRIBE_TOPIC);
            record.put("error_msg", "precondition");
            bbase.usage().recordNoFireBase("/B/FIREBASE_API_REQUEST_FAIL", record);
            return Observable.error(new IllegalAccessException("fail on precondition. " + requestBody));
        }

        Retrofit retrofit = RetrofitManager.getInstance().getRetrofit();
        FirebasePushAPI firebaseApi = retrofit.create(FirebasePushAPI.class);

        // The backend decides the topics: when the request marks subscription as client-side, each
        // returned topic is also subscribed locally through FirebaseMessaging; otherwise the
        // result passes on unchanged.
        Observable<BaseResult> result = firebaseApi.subscribeTopic(requestBody).map(new Function<SubscribeResult, BaseResult>() {
            @Override
            public BaseResult apply(SubscribeResult subscribeResult) throws Exception {
                if (!requestBody.isSubOnClient()) {
                    return subscribeResult;
                }
                if (subscribeResult != null) {
                    List<String> topics = subscribeResult.getTopics();
                    if (topics != null) {
                        for (String topic : topics) {
                            FirebaseMessaging.getInstance().subscribeToTopic(topic);
                        }
                    }
                }
                return subscribeResult;
            }
        }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // Reads the token again at completion time instead of reusing the one from the
                // request body.
                SharePreUtils.getInstance().putString(SP_KEY_SUBSCRIBE_TOPIC_LAST_SUCCESS_FIREBASE_TOKEN, FirebaseInfoUtils.getFirebaseToken());
            }
        });

        // Emits true when the response has error code 0; a nonzero code becomes a
        // ResultWrapperException.
        return transformToBoolean(VALUE_SUBSCRIBE_TOPIC, result);
    }

    @Override
    public Observable<Boolean> sendMessage(PushMessage pushMessage) {
        // A null message, or one without a Firebase id or receiver id, fails before any request,
        // as in subscribeBasicTopic.
        if (pushMessage == null
                || TextUtils.isEmpty(pushMessage.getFirebaseId())
                || TextUtils.isEmpty(pushMessage.getReceiverId())) {
            Map<String, Object> record = new HashMap<>();
            record.put("record", VALUE_SEND_MESSAGE);
            record.put("error_msg", "precondition");
            bbase.usage().recordNoFireBase("/B/FIREBASE_API_REQUEST_FAIL", record);
            return Observable.error(new IllegalAccessException("fail on precondition. " + pushMessage));
        }
        Retrofit retrofit = RetrofitManager.getInstance().getRetrofit();
        FirebasePushAPI firebaseApi = retrofit.create(FirebasePushAPI.class);

        return transformToBoolean(VALUE_SEND_MESSAGE, firebaseApi.sendMessage(pushMessage));
    }

    @Override
    public Observable<Boolean> queryReceiverSetting() {
        Map<String, Object> params = new HashMap<>();
        // Sends the project id from FirebaseInfoUtils under the key firebase_id.
        params.put("firebase_id", FirebaseInfoUtils.getProjectId());
        Retrofit retrofit = RetrofitManager.getInstance().getRetrofit();
        FirebasePushAPI firebaseApi = retrofit.create(FirebasePushAPI.class);
        // If the response is a PushSettingResult, the emitted Boolean is the negation of
        // isForbidden instead of a plain true.
        return transformToBoolean(VALUE_QUERY_RECEIVER_SETTING, firebaseApi.queryReceiverSetting(RetrofitManager.getRequestBody(params)));
    }

    @Override
    public Observable<Boolean> modifyReceiverSetting(boolean p2p_forbidden) {
        Map<String, Object> params = new HashMap<>();
        params.put("firebase_id", FirebaseInfoUtils.getProjectId());
        // Passing true sends 0 and false sends 1.
        params.put("p2p_forbidden", p2p_forbidden ? 0 : 1);
        Retrofit retrofit = RetrofitManager.getInstance().getRetrofit();
        FirebasePushAPI firebaseApi = retrofit.create(FirebasePushAPI.class);
        return transformToBoolean(VALUE_MODIFY_RECEIVER_SETTING, firebaseApi.modifyReceiverSetting(RetrofitManager.getRequestBody(params)));
    }

    @Override
    public Observable<Boolean> sendAlarmMessage(AlarmMessage alarmMessage) {
        // Unlike the other send calls, no field check is made here; the message goes to the API as
        // given.
        Retrofit retrofit = RetrofitManager.getInstance().getRetrofit();
        FirebasePushAPI firebaseApi = retrofit.create(FirebasePushAPI.class);
        return transformToBoolean(VALUE_SEND_ALARM_MESSAGE, firebaseApi.sendAlarmMessage(alarmMessage));
    }

    @Override
    public Observable<AlarmMessageQueryResult> queryAlarmMessage(QueryState queryState) {
        Map<String, Object> params = new HashMap<>();
        // queryState is dereferenced before any request, so it must not be null.
        params.put("state", queryState.getState());
        Retrofit retrofit = RetrofitManager.getInstance().getRetrofit();
        FirebasePushAPI firebaseApi = retrofit.create(FirebasePushAPI.class);
        // Uses wrapperResult so callers get the whole query result rather than a Boolean.
        return wrapperResult(VALUE_QUERY_ALARM_MESSAGE, firebaseApi.queryAlarmMessage(RetrofitManager.getRequestBody(params)));
    }

    @Override
    public Observable<Boolean> revokeAlarmMessage(int task_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("task_id", task_id);
        Retrofit retrofit = RetrofitManager.getInstance().getRetrofit();
        FirebasePushAPI firebaseApi = retrofit.create(FirebasePushAPI.class);
        return transformToBoolean(VALUE_REVOKE_ALARM_MESSAGE, firebaseApi.revokeAlarmMessage(RetrofitManager.getRequestBody(params)));
    }

    @Override
    public void recordEnterIfNeed(Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }
        String noahMark = intent.getStringExtra("bbase_mark");
        // A click is recorded, and forwarded to the assist if one is set, only when the intent
        // carries a non-empty bbase_mark extra.
        if (!TextUtils.isEmpty(noahMark)) {
            bbase.usage().recordNoFireBase("/B/FIREBASE_NOTIFICATION_CLICK", noahMark);
            if (mFirebasePushAssist != null) {
                mFirebasePushAssist.recordNotificationClick(intent);
            }
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setFirebasePushAssist(FirebasePushAssist firebasePushAssist) {
        mFirebasePushAssist = firebasePushAssist;
    }

    @Override
    public FirebasePushAssist getFirebasePushAssist() {
        return mFirebasePushAssist;
    }

    @Override
    public void refreshFirebaseToken() {
        // Runs on a new thread: deleting the instance id and then requesting a token makes
        // Firebase issue a fresh token. The emitter is never called, so the Observable emits
        // nothing and never completes.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                FirebaseInstanceId.getInstance().deleteInstanceId();
                FirebaseInstanceId.getInstance().getToken();
            }
        }).subscribeOn(Schedulers.newThread()).subscribe(new EmptyObserverImpl());
    }

    /**
     * Success is error code 0; the Boolean is true, or "not forbidden" for a PushSettingResult.
     * Example: a PushSettingResult with code 0 and forbidden set emits false, which records a
     * failure event though no error is raised.
     */
    private <T extends BaseResult> Observable<Boolean> transformToBoolean(String record, Observable<T> rawCall) {
        return wrapperBasic(
                rawCall
                        .flatMap(new Function<T, ObservableSource<Boolean>>() {
                            @Override
                            public ObservableSource<Boolean> apply(T baseResult) throws Exception {
                                // A null result or any nonzero code is turned into a
                                // ResultWrapperException, which wrapperBasic's doOnError unpacks
                                // into a failure event with message and code.
                                if (baseResult != null && baseResult.getErrorCode() == 0) {
                                    if (bbase.isDebug())
                                        Log.i(TAG, record + " success: " + baseResult);
                                    if (baseResult instanceof PushSettingResult) {
                                        return Observable.just(!((PushSettingResult) baseResult).isForbidden());
                                    } else {
                                        return Observable.just(true);
                                    }
                                }
                                return Observable.error(new ResultWrapperException(baseResult));
                            }
                        })
                        .doOnNext(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean success) throws Exception {
                                if (success) {
                                    bbase.usage().recordNoFireBase("/B/FIREBASE_API_REQUEST_SUCCESS", record);
                                } else {
                                    bbase.usage().recordNoFireBase("/B/FIREBASE_API_REQUEST_FAIL", record);
                                }
                            }
                        }),
                record);

    }

    /**
     * Like transformToBoolean but passes the result itself through; a null result or nonzero code
     * becomes a ResultWrapperException.
     */
    private <T extends BaseResult> Observable<T> wrapperResult(String record, Observable<T> call) {
        return wrapperBasic(
                call
                        .flatMap(new Function<T, ObservableSource<T>>() {
                            @Override
                            public ObservableSource<T> apply(T baseResult) throws Exception {
                                if (baseResult != null && baseResult.getErrorCode() == 0) {
                                    if (bbase.isDebug())
                                        Log.i(TAG, VALUE_QUERY_ALARM_MESSAGE + " success: " + baseResult);
                                    return Observable.just(baseResult);
                                }
                                return Observable.error(new ResultWrapperException(baseResult));
                            }
                        })
                        .doOnNext(new Consumer<BaseResult>() {
                            @Override
                            public void accept(BaseResult baseResult) throws Exception {
                                // Only results that passed the error-code check reach this step.
                                if (baseResult != null && baseResult.getErrorCode() == 0) {
                                    bbase.usage().recordNoFireBase("/B/FIREBASE_API_REQUEST_SUCCESS", record);
                                } else {
                                    bbase.usage().recordNoFireBase("/B/FIREBASE_API_REQUEST_FAIL", record);
                                }
                            }
                        }),
                record);


    }

    /**
     * The request runs on the io scheduler and is delivered on the main thread. A request event is
     * recorded when subscribed, and each error reaching this point is recorded once as a failure,
     * including errors made by the flatMap steps upstream.
     */
    private <T> Observable<T> wrapperBasic(Observable<T> rawCall, final String record) {
        return rawCall
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        bbase.usage().recordNoFireBase("/B/FIREBASE_API_REQUEST", record);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("record", record);
                        // Server-side failures report the result's message and error code; a null
                        // result reports only the record label.
                        if (throwable instanceof ResultWrapperException) {
                            BaseResult baseResult = ((ResultWrapperException) throwable).getBaseResult();
                            if (baseResult != null) {
                                map.put("error_msg", baseResult.getMessage());
                                map.put("error_code", baseResult.getErrorCode());
                                if (bbase.isDebug())
                                    Log.i(TAG, record + " failure: " + baseResult);
                            }
                        } else if (throwable instanceof HttpException) {
                            map.put("error_msg", ((HttpException) throwable).message());
                            map.put("error_code", ((HttpException) throwable).code());
                            if (bbase.isDebug())
                                Log.i(TAG, record + " Failed: " + ((HttpException) throwable).code() + " " + ((HttpException) throwable).message());
                        } else {
                            // Any other throwable, such as a network error, reports only its
                            // message and no error code.
                            map.put("error_msg", throwable.getMessage());
                            if (bbase.isDebug())
                                Log.i(TAG, record + " Failed: " + throwable.getMessage());
                        }
                        bbase.usage().recordNoFireBase("/B/FIREBASE_API_REQUEST_FAIL", map);
                    }
                });
    }
}
