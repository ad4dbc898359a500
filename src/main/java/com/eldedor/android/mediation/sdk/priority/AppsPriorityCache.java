package com.eldedor.android.mediation.sdk.priority;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.daltedex.tark.processesfilelock.ProcessesSharedFileHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.eldedor.android.utils.crypto.codec.PayloadCodec;
import com.eldedor.android.mediation.StringDecoder;
import com.eldedor.android.mediation.http.HttpCmd;
import com.eldedor.android.mediation.http.OkHttpProcessor;
import com.eldedor.android.mediation.sdk.MediationManager;
import com.eldedor.android.mediation.utility.DeviceInfoHelper;
import com.eldedor.android.mediation.utility.InstalledAppsHelper;
import com.eldedor.android.mediation.utility.Logger;
import com.eldedor.android.mediation.utility.ServerClock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import org.json.JSONObject;

public class AppsPriorityCache {
    private static final String TAG = "AppsPriorityCache";

    private FetchTask fetchTask;
    private List<Integer> extraIds;

    private volatile HashMap<Integer, String> priorities = new HashMap<>();
    private AtomicBoolean loading = new AtomicBoolean(false);

    private static final long MIN_REQUEST_INTERVAL_MS = 60000;
    private long lastFetchTime = 0;

    private static final int SUCCESS_JITTER_MINUTES = 5;
    private static final int FAIL_JITTER_MINUTES = 3;

    static final String PRIORITY_FILE_NAME = StringDecoder.decode("");

    public static final String CONFIG_KEY = StringDecoder.decode("");

    private static final long SUCCESS_INTERVAL_MS = TimeUnit.HOURS.toMillis(3);
    private static final long FAIL_INTERVAL_MS = TimeUnit.MINUTES.toMillis(10);
    private long lastSuccessTime = 0;
    private long lastFailTime = 0;

    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Random random = new Random();

    private class FetchTask extends AsyncTask<Void, Void, HashMap<Integer, String>> {

        @Override
        protected HashMap<Integer, String> doInBackground(Void... params) {
            return fetchPriorities(params);
        }

        @Override
        protected void onPostExecute(HashMap<Integer, String> result) {
            applyPriorities(result);
        }

        protected HashMap<Integer, String> fetchPriorities(Void... params) {
            long serverNow = ServerClock.now();
            /* 更新成功与否都需要对应的时钟间隔周期满时才能再去更新
             */
            boolean needSuccessUpdate = (serverNow - getLastSuccessTime() >= getSuccessInterval());
            boolean needFailUpdate = (serverNow - getLastFailTime() >= getFailInterval());
            if (needSuccessUpdate && needFailUpdate) {
                boolean updateSuccessful = false;

                boolean needUpdate = false;
                File priorityFile = ProcessesSharedFileHelper.getSharedFile(PRIORITY_FILE_NAME);
                if (priorityFile == null) {
                    needUpdate = true;
                    if (MediationManager.sDebugMode) {
                        Logger.debug(TAG, StringDecoder.decode(""));
                    }
                } else {
                    long lastModified = priorityFile.lastModified();
                    if (lastModified == 0) {
                        needUpdate = true;
                        if (MediationManager.sDebugMode) {
                            Logger.debug(TAG, StringDecoder.decode(""));
                        }
                    } else {
                        long interval = serverNow - lastModified;
                        if (interval >= getSuccessInterval()) {
                            needUpdate = true;
                            if (MediationManager.sDebugMode) {
                                Logger.debug(TAG, StringDecoder.decode(""));
                            }
                        }
                    }
                }

                if (needUpdate) {
                    Map<String, Object> params_req = new HashMap<>();
                    // apps
                    HashSet<String> appsSet = InstalledAppsHelper.getInstalledApps(MediationManager.sHostContext);
                    if (appsSet != null && !appsSet.isEmpty()) {
                        List<String> appsList = new ArrayList<>(appsSet);
                        params_req.put(StringDecoder.decode(""), appsList);
                    }

                    // extra ids
                    if (AppsPriorityCache.this.extraIds != null && !AppsPriorityCache.this.extraIds.isEmpty()) {
                        params_req.put(StringDecoder.decode(""), AppsPriorityCache.this.extraIds);
                    }

                    // reqtime
                    String reqtime = DeviceInfoHelper.getReqTime(MediationManager.sHostContext);
                    if (!TextUtils.isEmpty(reqtime))
                        params_req.put(StringDecoder.decode(""), reqtime);
                    String id = DeviceInfoHelper.getId(MediationManager.sHostContext);
                    if (!TextUtils.isEmpty(id))
                        params_req.put(StringDecoder.decode(""), id);
                    String mcc = DeviceInfoHelper.getOperatorCode(MediationManager.sHostContext);
                    if (!TextUtils.isEmpty(mcc) && mcc.length() >= 5)
                        params_req.put(StringDecoder.decode(""), mcc.substring(0, 3));
                    params_req.put(StringDecoder.decode(""), true);

                    String appsPriorityTransBack = MediationManager.sSettings.getAppsPriorityTransBack();
                    if (!TextUtils.isEmpty(appsPriorityTransBack)) {
                        params_req.put(StringDecoder.decode(""), appsPriorityTransBack);
                    }

                    Response response = requestConfig(params_req);

                    if (response != null) {
                        try {
                            String resp_body = response.body().string();
                            int responseCode = response.code();
                            // A 304 carries no body; it is not parsed.
                            JSONObject resp_json = responseCode == 304 ? new JSONObject() : new JSONObject(resp_body);
                            int inter_code = resp_json.optInt(StringDecoder.decode(""), 0);
                            if (responseCode == 200 && inter_code == 0) {
                                if (MediationManager.sDebugMode) {
                                    Logger.info(StringDecoder.decode("") + resp_body);
                                }

                                // 返回的appsPriorityTransBack，会在下次请求配置时作为请求参数传过去
                                String returnedTransBack = resp_json.optString(StringDecoder.decode(""));
                                if (!TextUtils.isEmpty(returnedTransBack)) {
                                    MediationManager.sSettings.setAppsPriorityTransBack(returnedTransBack);
                                }

                                // 优先判断是否是加密后的数据
                                // 1. 正常数据的情况，直接保存
                                // 2. 加密数据的情况，先解密，再进行保存
                                boolean isEncrypted = resp_json.optBoolean(StringDecoder.decode(""), false);
                                String priorities = "";
                                if (isEncrypted) {
                                    String data = resp_json.optString(StringDecoder.decode(""));
                                    if (!TextUtils.isEmpty(data)) {
                                        String decodeStrResult = PayloadCodec.decode(data);
                                        JSONObject decodedJson = new JSONObject(decodeStrResult);
                                        priorities = decodedJson.optString(PriorityParser.KEY_PRIORITIES);
                                    }
                                } else {
                                    priorities = resp_json.optString(PriorityParser.KEY_PRIORITIES);
                                }
                                saveAppsPriority(PayloadCodec.encode(priorities));
                                recordSuccessTime();
                                updateSuccessful = true;
                            } else if (responseCode == 304) {
                                if (MediationManager.sDebugMode) {
                                    Logger.error(StringDecoder.decode("") + responseCode);
                                }
                                recordSuccessTime();
                                updateSuccessful = true;
                            } else {
                                if (MediationManager.sDebugMode) {
                                    Logger.error(StringDecoder.decode("") + responseCode);
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            if (MediationManager.sDebugMode) {
                                Logger.error(StringDecoder.decode("") + e.getMessage());
                            }
                        }
                    } else {
                        if (MediationManager.sDebugMode) {
                            Logger.error(StringDecoder.decode(""));
                        }
                    }

                    if (!updateSuccessful) {
                        recordFailTime();
                    }
                }
            } else {
                if (MediationManager.sDebugMode) {
                    Logger.error(StringDecoder.decode("") + needSuccessUpdate + StringDecoder.decode("") + needFailUpdate);
                }
            }
            return loadPriorities();
        }

        protected void applyPriorities(HashMap<Integer, String> priorities) {
            super.onPostExecute(priorities);
            AppsPriorityCache.this.priorities = priorities;
            AppsPriorityCache.this.loading.set(false);
        }
    }

    private static long randomDelayMillis(int tailJitterMinutes) {
        random.setSeed(System.currentTimeMillis());
        return (random.nextInt(tailJitterMinutes) + 1) * 60 * 1000;
    }

    static long getSuccessInterval() {
        return randomDelayMillis(SUCCESS_JITTER_MINUTES) + SUCCESS_INTERVAL_MS;
    }

    static long getFailInterval() {
        return randomDelayMillis(FAIL_JITTER_MINUTES) + FAIL_INTERVAL_MS;
    }

    private void startFetch() {
        if (loading.get()) {
            if (MediationManager.sDebugMode) {
                Logger.debug(TAG, StringDecoder.decode(""));
            }
            return;
        }

        long now = System.currentTimeMillis();
        if (now - lastFetchTime < MIN_REQUEST_INTERVAL_MS) {
            if (MediationManager.sDebugMode) {
                Logger.debug(TAG, StringDecoder.decode(""));
            }
            return;
        }

        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        loading.set(true);
        lastFetchTime = now;

        fetchTask = new FetchTask();
        fetchTask.executeOnExecutor(executor);
    }

    public String getPriority(int placementId) {
        return getPriority(placementId, true);
    }

    public String getPriority(int placementId, boolean checkRefresh) {
        if (checkRefresh) {
            startFetch();
        }
        return priorities.get(placementId);
    }

    public void saveAppsPriority(String priorities) {
        MediationManager.sSettings.setAppsPriority(priorities);
        ProcessesSharedFileHelper.writeContentToFile(PRIORITY_FILE_NAME, priorities);
    }

    public void setExtraIds(List<Integer> ids) {
        extraIds = ids;
    }

    Response requestConfig(Map<String, Object> params) {
        Response response = null;
        try {
            response = OkHttpProcessor.getInstance().getSync(HttpCmd.GET_ORDER_CONFIG.getUrl(), params);
        } catch (Exception e) {
            if (MediationManager.sDebugMode) {
                ThrowableExtension.printStackTrace(e);
                Logger.error(StringDecoder.decode("") + e.getClass().getName());
            }
        }
        return response;
    }

    long getLastSuccessTime() {
        if (lastSuccessTime == 0) {
            lastSuccessTime = MediationManager.sSettings.getLastPriorityUpdateSuccessTime();
        }
        return lastSuccessTime;
    }

    void recordSuccessTime() {
        lastSuccessTime = System.currentTimeMillis();
        MediationManager.sSettings.setLastPriorityUpdateSuccessTime(lastSuccessTime);
    }

    long getLastFailTime() {
        if (lastFailTime == 0) {
            lastFailTime = MediationManager.sSettings.getLastPriorityUpdateFailTime();
        }
        return lastFailTime;
    }

    void recordFailTime() {
        lastFailTime = System.currentTimeMillis();
        MediationManager.sSettings.setLastPriorityUpdateFailTime(lastFailTime);
    }

    private HashMap<Integer, String> loadPriorities() {
        HashMap<Integer, String> retMap = new HashMap<>();
        //从共享文件加载
        String oldPriorities = ProcessesSharedFileHelper.readContentFromFile(PRIORITY_FILE_NAME);
        if (MediationManager.sDebugMode) {
            Logger.debug(TAG, StringDecoder.decode("") + oldPriorities);
        }
        if (!TextUtils.isEmpty(oldPriorities)) {
            oldPriorities = PayloadCodec.decode(oldPriorities);
            if (MediationManager.sDebugMode) {
                Logger.debug(TAG, StringDecoder.decode("") + oldPriorities);
            }
            if (!TextUtils.isEmpty(oldPriorities)) {
                oldPriorities = oldPriorities.trim();
                HashMap<Integer, String> tempPriorities = PriorityParser.parsePriorities(oldPriorities);
                if (tempPriorities != null && !tempPriorities.isEmpty()) {
                    if (MediationManager.sDebugMode) {
                        Logger.debug(TAG, StringDecoder.decode("") + tempPriorities);
                    }
                    return tempPriorities;
                }
            }
        }

        //从设置加载
        oldPriorities = MediationManager.sSettings.getAppsPriority();
        if (MediationManager.sDebugMode) {
            Logger.debug(TAG, StringDecoder.decode("") + oldPriorities);
        }
        if (!TextUtils.isEmpty(oldPriorities)) {
            oldPriorities = PayloadCodec.decode(oldPriorities);
            if (MediationManager.sDebugMode) {
                Logger.debug(TAG, StringDecoder.decode("") + oldPriorities);
            }
            if (!TextUtils.isEmpty(oldPriorities)) {
                oldPriorities = oldPriorities.trim();
                HashMap<Integer, String> tempPriorities = PriorityParser.parsePriorities(oldPriorities);
                if (tempPriorities != null && !tempPriorities.isEmpty()) {
                    if (MediationManager.sDebugMode) {
                        Logger.debug(TAG, StringDecoder.decode("") + tempPriorities);
                    }
                    return tempPriorities;
                }
            }
        }
        return retMap;
    }

    void refresh() {
        if (loading.get()) {
            if (MediationManager.sDebugMode) {
                Logger.debug(TAG, StringDecoder.decode(""));
            }
            return;
        }

        long now = System.currentTimeMillis();
        if (now - lastFetchTime < MIN_REQUEST_INTERVAL_MS) {
            if (MediationManager.sDebugMode) {
                Logger.debug(TAG, StringDecoder.decode(""));
            }
            return;
        }

        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        loading.set(true);
        lastFetchTime = now;
        priorities = loadPriorities();
        loading.set(false);
    }

    void clearAll() {
        priorities.clear();
        lastFetchTime = 0;
        loading.set(false);
        lastSuccessTime = 0;
        lastFailTime = 0;

        MediationManager.sSettings.setLastPriorityUpdateFailTime(0);
        MediationManager.sSettings.setLastPriorityUpdateSuccessTime(0);
        MediationManager.sSettings.setAppsPriority("");
        File priorityFile = ProcessesSharedFileHelper.getSharedFile(PRIORITY_FILE_NAME);
        if (priorityFile != null) {
            priorityFile.delete();
        }
    }

    void resetTimestamps() {
        lastSuccessTime = 0;
        lastFailTime = 0;
        lastFetchTime = 0;
    }
}
