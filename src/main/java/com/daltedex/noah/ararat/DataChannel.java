/*
 * Runs registered data sources on one background thread. The public register, unregister and run
 * methods only post messages, and WorkingHandler carries each out on the "ararat" HandlerThread in
 * the order posted. A run posts a source's request body to its URL and checks the JSON reply's
 * header against the assist's token and the request time. It then gathers the body entries whose
 * data_name matches the source and stores the result as the new version when it passes the
 * source's checks. Failures push the stored last-update time forward by a doubling delay, counted
 * per data name in failedResponseTimes. getInstance returns null until initialize has run.
 */
package com.daltedex.noah.ararat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataChannel
{
    private static final String TAG = "Ararat/DataChannel";

    private static DataChannel sInstance;
    /**
     * Set on every initialize call and read by the handler for debug checks, while mAssist keeps
     * the assist given when the instance was first built.
     */
    private static AbsAraratAssist sAssist;
    // Failed responses in a row, per data name.
    private Hashtable<String, Integer> failedResponseTimes = new Hashtable<String, Integer>();

    private HandlerThread mThread;
    private WorkingHandler mWorkingHandler;
    /**
     * Registered sources keyed by data name. register and unregister never edit it in place; they
     * swap in an edited copy, so anyone holding the old table keeps an unchanged view.
     */
    private Hashtable<String, AraratData> mRegisterTable;
    private AbsAraratAssist mAssist;

    /**
     * Message codes routed by WorkingHandler.handleMessage; each public method of the same name
     * posts one of them.
     */
    private final int WHAT_REGISTER = 1;
    private final int WHAT_RUN = 2;
    private final int WHAT_UNREGISTER = 3;
    private final int WHAT_DATA_RUN = 4;

    private DataChannel(AbsAraratAssist assist) {
        mAssist = assist;
        mThread = new HandlerThread("ararat");
        mThread.start();
        mWorkingHandler = new WorkingHandler(mThread.getLooper());
        mRegisterTable = new Hashtable<String, AraratData>();
    }

    /**
     * Records the assist on each call, but the instance and its thread are built only while none
     * exists. prepare then queues registration of the UpdateConfData source on that thread.
     */
    public static void initialize(AbsAraratAssist assist) {
        sAssist = assist;
        if (sInstance == null) {
            synchronized (DataChannel.class) {
                sInstance = new DataChannel(sAssist);
                sInstance.prepare();
            }
        }
    }

    public static DataChannel getInstance() {
        return sInstance;
    }

    private void prepare() {
        register(new UpdateConfData());
    }

    public AbsAraratAssist getAssist() {
        return mAssist;
    }


    /**
     * Returns at once; the table and database are updated later on the handler thread. Because
     * messages run in order, a run posted after this call sees the new source.
     */
    public void register(AraratData data) {
        Message msg = mWorkingHandler.obtainMessage(WHAT_REGISTER, data);
        mWorkingHandler.sendMessage(msg);
    }

    /**
     * Queues a pass over every registered source; each is fetched only if canUpdate allows it.
     */
    public void runDataChannel() {
        Message msg = mWorkingHandler.obtainMessage(WHAT_RUN);
        mWorkingHandler.sendMessage(msg);
    }

    /**
     * Queues a forced fetch of one source that skips canUpdate and first resets its last-update
     * time to 0; the source need not be registered.
     */
    public void runDataChannel(AraratData data) {
        Message msg = mWorkingHandler.obtainMessage(WHAT_DATA_RUN, data);
        mWorkingHandler.sendMessage(msg);
    }

    public void unregister(String dataname) {
        Message msg = mWorkingHandler.obtainMessage(WHAT_UNREGISTER, dataname);
        mWorkingHandler.sendMessage(msg);
    }

    class WorkingHandler extends Handler {

        private final String ANY = "Any";
        private final String WIFI = "Wifi";
        /**
         * Seconds (one hour), used when the config has no update_interval; comparisons with clock
         * times multiply it by 1000.
         */
        private final long DEFAULT_INTERVAL = 60 * 60;

        private final String TEMP_FILE_PREFIX_NAME = "Noah_";

        private final String CONFIG = "config";
        private final String ENABLE = "enable";
        private final String UPDATE_INTERVAL = "update_interval";
        private final String CONNECTION = "connection";
        private final String AUTH_TOKEN = "auth_token";
        private final String REQ_TIME = "reqtime";
        private final String RES_TIME = "restime";
        private final String HEADER = "header";
        private final String BODY = "body";
        private final String DATANAME = "data_name";
        private final String CONTENT = "content";

        WorkingHandler(Looper looper) {
            super(looper);
        }

        /**
         * An exception from any operation is printed and dropped, so the thread keeps serving
         * later messages; unknown codes are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case WHAT_REGISTER:
                        register((AraratData) msg.obj);
                        break;
                    case WHAT_RUN:
                        runDataChannel();
                        break;
                    case WHAT_UNREGISTER:
                        unregister((String) msg.obj);
                        break;
                    case WHAT_DATA_RUN:
                        runDataChannel((AraratData) msg.obj);
                        break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * Sources with a null or empty data name are ignored, and a duplicate name replaces the
         * earlier source. The database is asked to init data for the source on each registration.
         */
        private void register(AraratData data) {
            if (data != null && !TextUtils.isEmpty(data.dataname)) {
                @SuppressWarnings("unchecked")
                Hashtable<String, AraratData> table =
                        (Hashtable<String, AraratData>)mRegisterTable.clone();
                table.put(data.dataname, data);
                mRegisterTable = table;
                AraratDatabase.getInstance().initData(data);
            }
        }

        private void unregister(String dataname) {
            if (!TextUtils.isEmpty(dataname)) {
                @SuppressWarnings("unchecked")
                Hashtable<String, AraratData> table =
                        (Hashtable<String, AraratData>)mRegisterTable.clone();
                table.remove(dataname);
                mRegisterTable = table;
            }
        }

        /**
         * Each source runs in its own try, so an exception in one does not skip the rest.
         */
        private void runDataChannel() {
            for (AraratData data : mRegisterTable.values()) {
                try {
                    processData(data, false);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        private void runDataChannel(AraratData data) {
            try {
                processData(data, true);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }


        /**
         * Reads the config map anew through getConf on each call. It returns true only if enable
         * is above 0, at least update_interval seconds (default 3600) separate now from the stored
         * last update, and Wi-Fi is connected when connection is "Wifi". Example: with interval
         * 600, last 1,000,000 ms and now 1,500,000 ms, the delta of 500,000 is below 600,000, so
         * there is no update.
         */
        @SuppressWarnings("unchecked")
        private boolean canUpdate(AraratData data) {
            // config enable or not
            Map<String, Object> table = (Map<String, Object>) data.conf.getConf().get(CONFIG);
            boolean isEnable = ((int)table.get(ENABLE)) > 0;
            if (!isEnable) {
                return false;
            }

            // interval enough or not
            long interval = DEFAULT_INTERVAL;
            if (table.containsKey(UPDATE_INTERVAL)) {
                interval = (int)table.get(UPDATE_INTERVAL);
            }
            long lastTime = Setting.getInst().getLastUpdate(data.dataname);
            long nowTime = System.currentTimeMillis();
            if (sAssist.enableDebug()) {
                Log.d(TAG, "last update: " + lastTime + ", current: " + nowTime
                        + ", delta: " + (nowTime - lastTime));
            }
            // Math.abs measures the distance either way, so a stored time later than now also
            // blocks until now is at least the interval away from it.
            if (Math.abs(nowTime - lastTime) < interval * 1000) {
                return false;
            }

            // Any other connection value, or none, allows any network.
            if (table.containsKey(CONNECTION)
                    && ((String)table.get(CONNECTION)).equals(WIFI)) {

                return NetworkUtil.getNetworkStatus().wifiConnected;
            } else {
                return true;
            }
        }

        /**
         * Counts failures in a row per data name and waits 2^n × 8 seconds: 16, 32, 64 for the
         * first, second and third failure. Once the delay would pass update_interval (default
         * 3600), it is capped there and the count resets to 0, so the next failure starts again at
         * 16. With 3600, the ninth failure gives 4096, which is capped to 3600.
         */
        @SuppressWarnings("unchecked")
        private void updateNextRequestTime(AraratData data) {
            Integer failed = failedResponseTimes.get(data.dataname);
            int times = failed == null ? 1 : failed + 1;
            failedResponseTimes.put(data.dataname, times);
            int interval = (int) Math.pow(2, times) * 8;
            Map<String, Object> table = (Map<String, Object>)data.conf.getConf().get(CONFIG);
            long maxInterval = DEFAULT_INTERVAL;
            if (table.containsKey(UPDATE_INTERVAL)) {
                maxInterval = (int)table.get(UPDATE_INTERVAL);
            }
            if (interval > maxInterval) {
                failedResponseTimes.put(data.dataname, 0);
                interval = (int) maxInterval;
            }

            Log.d(TAG, "retry in " + interval + " seconds");

            // The delay is added to the stored last-update time, not to the current time, and
            // canUpdate measures from that shifted value.
            Setting.getInst().setLastUpdate(data.dataname,
                    Setting.getInst().getLastUpdate(data.dataname) + interval * 1000);
        }

        /**
         * Sources with no request are skipped without any callback. Without force, canUpdate gates
         * the fetch and onNoUpdate reports the skip; with force, the stored time is reset to 0
         * first.
         */
        @SuppressWarnings("unchecked")
        private void processData(AraratData data, boolean force) {
            if (data.request == null) {
                return;
            }

            if (!force) {
                if (!canUpdate(data)) {
                    data.onNoUpdate();
                    return;
                }
            } else {
                Setting.getInst().setLastUpdate(data.dataname, 0);
            }

            // Building the block reads the clock, token and config once; its time goes into the
            // URL and must come back as reqtime in the response header.
            DataRequest.RequestBlock block = data.request.getRequestBlock();
            String url = block.url;
            String request = block.body;
            long time = block.time;

            // The result is cleared before the validity check, so an invalid block also leaves it
            // empty.
            data.result.clearResult();
            HttpURLConnection connection = null;

            // An invalid block, from an empty token or a missing assigned body value, is never
            // sent and backs off as a failure. It returns before the try, so matchPushData is not
            // called.
            if (!block.isValid) {
                if (sAssist.enableDebug()) {
                    Log.d(TAG, "block invalid");
                    Log.d(TAG, "url: " + url);
                    Log.d(TAG, "request: " + request);
                }
                data.onUpdateFailed();
                updateNextRequestTime(data);
                return;
            }
            try {
                if (sAssist.enableDebug()) {
                    Log.i(TAG, "url: " + url);
                    Log.i(TAG, "request: " + request);
                }
                URL realUrl = new URL(url);
                connection = (HttpURLConnection) realUrl.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                // Sends the body as UTF-8 in a POST; reads time out after 10 s and connects after
                // 15 s.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.connect();

                OutputStream out = connection.getOutputStream();
                out.write(request.getBytes("utf-8"));
                out.flush();

                // Only 200 is read; any other status counts as a failed attempt.
                int retCode = connection.getResponseCode();
                if (sAssist.enableDebug()) {
                    Log.i(TAG, "retCode: " + retCode);
                }
                if (retCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4*1024];
                    int readCount = 0;
                    // read returns -1 at the end of the stream, so looping while the count is
                    // positive stops there.
                    while ((readCount = in.read(buffer)) > 0) {
                        baos.write(buffer, 0, readCount);
                    }
                    baos.flush();
                    String response = baos.toString("utf-8");
                    if (sAssist.enableDebug()) {
                        Log.i(TAG, "response: " + response);
                    }

                    // The reply must be a JSON object with a header object and a body array; a
                    // missing key throws and ends up in the catch as a failure.
                    JSONObject root = new JSONObject(response);
                    JSONObject header = root.getJSONObject(HEADER);
                    if (!checkInnerHeader(header, time)) {
                        data.onUpdateFailed();
                        updateNextRequestTime(data);
                        return;
                    }
                    JSONArray body = root.getJSONArray(BODY);
                    // Entries for other names, or lacking data_name or content, are skipped.
                    // Matching contents are appended in array order, so several entries for one
                    // name combine into one result.
                    for (int idx = 0; idx < body.length(); idx++) {
                        JSONObject obj = body.getJSONObject(idx);
                        if (obj.has(DATANAME) && obj.has(CONTENT)) {
                            String tempData = obj.getString(DATANAME);
                            if (data.dataname.equals(tempData)) {
                                tempData = obj.getString(CONTENT);
                                if (sAssist.enableDebug()) {
                                    Log.d(TAG, "append: " + tempData);
                                }
                                data.result.appendResult(tempData);
                            }
                        }
                    }

                    String fileContent = data.result.getCurrentResult();
                    // The raw result is written to a file before the checks, so a result that
                    // fails them is still saved.
                    saveTempDataFile(fileContent, data.dataname);
                    // A passing result that differs from the stored version replaces it, clears
                    // the version manager's backup and calls onUpdate; an identical one calls
                    // onNoUpdate. Either way the last-update time becomes now and the failure
                    // count is dropped.
                    if (data.result.checkFormat() && data.result.checkData()) {
                        Log.i(TAG, "check pass");
                        String oldData = AraratDatabase.getInstance().getVersionValue(data.dataname);
                        if (oldData == null || !oldData.equals(
                                data.result.getCurrentResult())) {
                            AraratDatabase.getInstance().setVersionValue(data.dataname,
                                    data.result.getCurrentResult());
                            data.versionManager.clearBackup();
                            data.onUpdate();
                        } else {
                            data.onNoUpdate();
                        }
                        Setting.getInst().setLastUpdate(data.dataname, System.currentTimeMillis());
                        failedResponseTimes.remove(data.dataname);
                    } else {
                        Log.i(TAG, "check failed");
                        updateNextRequestTime(data);
                    }
                } else {
                    data.onUpdateFailed();
                    updateNextRequestTime(data);
                }
            } catch (Exception e) {
                // A network error, timeout or malformed response fails and backs off like a bad
                // status.
                ThrowableExtension.printStackTrace(e);
                data.onUpdateFailed();
                updateNextRequestTime(data);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // Runs after every attempt that got past the validity check, whether it succeeded,
                // failed or threw.
                data.matchPushData();
            }
        }

        /**
         * Passes only when the header has an auth_token equal to the assist's current token and a
         * reqtime equal to the time sent in the request URL. A missing key or a JSON error returns
         * false. Example: request time 1700 with reqtime 1700 and a matching token gives true,
         * while reqtime 1701 gives false.
         */
        private boolean checkInnerHeader(JSONObject header, long raw) {
            try {
                boolean result = true;
                String token = mAssist.getToken();
                if (header.has(AUTH_TOKEN)) {
                    result = result & (token != null && token.equals(header.getString(AUTH_TOKEN)));
                } else {
                    if (sAssist.enableDebug()) {
                        Log.d(TAG, "token missing, raw token: " + token);
                    }
                    return false;
                }
                if (header.has(REQ_TIME)) {
                    result = result & (raw == header.getLong(REQ_TIME));
                } else {
                    if (sAssist.enableDebug()) {
                        Log.d(TAG, "time missing, raw time: " + raw);
                    }
                    return false;
                }
                return result;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return false;
        }


        /**
         * Overwrites the private app file named "Noah_" plus the data name with a yyyy-MM-dd
         * HH:mm:ss line in the default time zone, followed by the result. Errors are only logged
         * under debug, so a failed write never affects the update.
         */
        private void saveTempDataFile(String data, String dataname) {
            FileOutputStream fOut = null;
            try {
                SimpleDateFormat date = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.US);
                data = date.format(System.currentTimeMillis()) + "\n" + data;

                fOut = getAssist().getContext().openFileOutput(
                        TEMP_FILE_PREFIX_NAME + dataname,
                        Context.MODE_PRIVATE);
                fOut.write(data.getBytes());

            } catch (FileNotFoundException e) {
                if (sAssist.enableDebug()) {
                    Log.d("devuser", "File not found.");
                }
            } catch (IOException e) {
                if (sAssist.enableDebug()) {
                    Log.d("devuser", "File write error.");
                }
            } catch (Exception e) {
                if (sAssist.enableDebug()) {
                    Log.d("devuser", "Other thing error.");
                }
            } finally {
                try {
                    if (fOut != null) {
                        fOut.close();
                    }
                } catch (IOException e) {
                    if (sAssist.enableDebug()) {
                        Log.d("devuser", "Stream close error.");
                    }
                }
            }
        }
    }

}
