package com.daltedex.business.anticheat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.daltedex.business.bbase;
import com.daltedex.business.net.okhttp.HttpClient;
import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.business.utils.NetworkUtils;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.eldedor.android.utils.crypto.codec.PayloadCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiCheatProcessor {

    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String PATH_ANTICHEAT = "anticheat";
    private static final String SERVER_API = "/anticheat";
    private static final int WHAT_UPLOAD = 1;
    private static final int WHAT_SAVE = 2;
    private static final long CHECK_PERIOD = 30 * 1000;
    private static final int SINGLE_MAXIMUM_UPLOAD = 100;
    private static final int MAX_SEND_COUNT_NOT_WIFI = 6;
    private static final int MAX_SEND_COUNT_ONE_DAY = 40;
    private int sendCount = 0;
    private Timer mTimer;
    private Gson mGson;
    private HandlerThread mHandlerThread = new HandlerThread("anti-cheat");
    private WorkingHandler mWorkingHandler;

    /**
     * Saving and uploading both run on this single thread, so file writes and batch uploads never
     * overlap.
     */
    class WorkingHandler extends Handler {

        WorkingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case WHAT_UPLOAD:
                        if (canUpload()) {
                            File[] files = getFolder(bbase.app()).listFiles();

                            ArrayList<File> singleFiles = new ArrayList<>();
                            // Files are sent in batches of at most 100. Each batch is deleted only
                            // when its own upload succeeds, so a failed batch is retried on a
                            // later tick.
                            for (File file : files) {
                                singleFiles.add(file);

                                if (singleFiles.size() >= SINGLE_MAXIMUM_UPLOAD) {
                                    generateAndUpload(singleFiles);
                                    singleFiles = new ArrayList<>();
                                    // Each batch counts against the limits; the rest waits for
                                    // a later tick.
                                    if (!canUpload()) break;
                                }
                            }

                            // The last batch may hold 0 to 99 files. An empty batch makes upload()
                            // return false without a request.
                            generateAndUpload(singleFiles);
                        }
                        // The movement flag is cleared after every tick, whether or not an upload
                        // was allowed, so is_move covers only one 30 s window.
                        AntiCheatHelper.get().resetMoveState();
                        break;
                    case WHAT_SAVE:
                        UploadInfo uploadInfo = (UploadInfo) msg.obj;
                        saveToFile(uploadInfo);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Creating the processor starts the worker thread and a timer that fires every 30 s. The first
     * tick comes 30 s after creation.
     */
    AntiCheatProcessor() {
        mHandlerThread.start();
        mWorkingHandler = new WorkingHandler(mHandlerThread.getLooper());
        mGson = new GsonBuilder().disableHtmlEscaping().create();
        startTimerCheck();
    }

    private void startTimerCheck() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mWorkingHandler.sendEmptyMessage(WHAT_UPLOAD);
                }
            }, CHECK_PERIOD, CHECK_PERIOD);
        }
    }

    private void stopTimerCheck() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void quit() {
        stopTimerCheck();
        mHandlerThread.quit();
    }

    public void saveData(UploadInfo uploadInfo) {
        // Only non-empty payloads are queued. Saving happens later on the worker thread, not in
        // the caller.
        if (uploadInfo == null || uploadInfo.mes == null || uploadInfo.mes.isEmpty() || uploadInfo.mes.get(0) == null) {
            return;
        }
        Message message = mWorkingHandler.obtainMessage(WHAT_SAVE, uploadInfo);
        mWorkingHandler.sendMessage(message);
        if (bbase.isDebug()) {
            Log.i("AntiCheatProcessor", "saveData: " + uploadInfo);
        }
    }

    private boolean upload(ArrayList<UploadInfo> uploadInfos) {
        if (uploadInfos == null || uploadInfos.isEmpty()) {
            return false;
        }
        // The list is copied and then emptied, so the caller's list is cleared even if the request
        // fails.
        ArrayList<UploadInfo> uploadList = new ArrayList<>(uploadInfos);
        uploadInfos.removeAll(uploadList);

        OkHttpClient okHttpClient = HttpClient.getInstance().getClient();
        Map<String, Object> params = new HashMap<>();
        params.put("d", uploadList);
        params.put("sx", String.valueOf(Utils.getTrueScreenWidth(bbase.app())));
        params.put("sy", String.valueOf(Utils.getTrueScreenHeight(bbase.app())));
        params.put("is_move", AntiCheatHelper.get().isMoveInSection() ? "1" : "0");
        params.put("ag_ip", AntiCheatHelper.getProxy());
        params.put("bw", String.valueOf(AntiCheatHelper.getLinkDownstreamBandwidthKbps()));
        params.put("at_v", "1");//version
        params.put("app_v", String.valueOf(Utils.getVersionCode(bbase.app())));
        String data = null;
        try {
            // If encryption fails or returns an empty result, the plain params are sent instead,
            // without "enc".
            data = PayloadCodec.encrypt(mGson.toJson(params));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (!TextUtils.isEmpty(data)) {
            params = new HashMap<>();
            params.put("dt", data);
            params.put("enc", "1");
        }
        Map<String, Object> map = new HashMap<>();
        // The body is wrapped twice. The inner params become a JSON string stored under "data".
        map.put("data", mGson.toJson(params));
        RequestBody body = RequestBody.create(MediaType.parse(CONTENT_TYPE_JSON), mGson.toJson(map));
        Request.Builder builder = new Request.Builder().url("https://".concat(DavinciHelper.getDomain()).concat(SERVER_API)).post(body);
        String authToken = bbase.getToken();
        if (!TextUtils.isEmpty(authToken)) {
            builder.addHeader("Cookie", "auth_token=" + authToken);
        }
        Call call = okHttpClient.newCall(builder.build());
        try {
            Response pResponse = call.execute();
            // Every completed round trip counts, failed ones included. No request is counted when
            // execute() throws.
            sendCount++;
            ResponseBody pBody = pResponse.body();
            if (pResponse.code() == HttpURLConnection.HTTP_OK && pBody != null) {
                JSONObject jsonObject = new JSONObject(pBody.string());
                int errorCode = jsonObject.getInt("error_code");
                if (errorCode == 0) {
                    return true;
                } else {
                    onUploadFailed("error_code: " + String.valueOf(errorCode));
                }
            } else {
                onUploadFailed("response_code: " + String.valueOf(pResponse.code()));
                if (pBody != null) pBody.close();
            }
        } catch (IOException e) {
            onUploadFailed("IOException");
            ThrowableExtension.printStackTrace(e);
        } catch (JSONException e) {
            onUploadFailed("JSONException");
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            onUploadFailed("Exception");
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    private void onUploadFailed(String msg) {
        if (bbase.isDebug()) {
            Log.i("AntiCheatProcessor", "onUploadFailed: " + msg);
        }
    }

    public void resetSendCount() {
        sendCount = 0;
    }

    /**
     * The daily cap resets when the last successful upload was not today; at most 40 batches
     * succeed in one day. Off Wi-Fi, only 6 requests are allowed until resetSendCount() is
     * called.
     */
    private boolean canUpload() {
        boolean isTodayUploadSucceed = DateUtils.isToday(SharePreUtils.getInstance().getLong("anti_cheat_last_upload_success_time", 0));
        if (isTodayUploadSucceed) {
            int uploadCount = SharePreUtils.getInstance().getInt("anti_cheat_upload_count_today", 0);
            bbase.log("AntiCheatProcessor", "canUpload: upload_count_today " + uploadCount);
            if (uploadCount >= MAX_SEND_COUNT_ONE_DAY) {
                return false;
            }
        } else {
            SharePreUtils.getInstance().putInt("anti_cheat_upload_count_today", 0);
        }
        return sendCount < MAX_SEND_COUNT_NOT_WIFI || NetworkUtils.isWifi(bbase.app());
    }

    private void saveToFile(UploadInfo uploadInfo) {
        checkCacheFileSize();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(getSaveFile(getFolder(bbase.app()))));
            oos.writeObject(uploadInfo);
            oos.flush();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * When more than 5000 files exist, the 1000 with the smallest names are deleted. Names are
     * millisecond timestamps of equal length, so these are the oldest files.
     */
    private synchronized void checkCacheFileSize() {
        int MAX_FILE_COUNT = 5000;
        File[] files = getFolder(bbase.app()).listFiles();
        if (files.length > MAX_FILE_COUNT) {
            bbase.usage().record("/B/ANTI_CHEAT_REMOVE_SOME_CACHE_FILE", files.length);
            Arrays.sort(files);
            for (int i = 0; i < 1000; i++) {
                try {
                    files[i].delete();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    private void generateAndUpload(ArrayList<File> pFileList) {
        ArrayList<UploadInfo> uploadInfos = new ArrayList<>();
        for (File file : pFileList) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new FileInputStream(file));
                // A file that cannot be read is skipped, but it is still deleted if the batch
                // upload succeeds.
                UploadInfo uploadInfo = (UploadInfo) ois.readObject();
                uploadInfos.add(uploadInfo);
            } catch (IOException | ClassNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }

        if (upload(uploadInfos)) {
            recordUploadCount();

            for (File file : pFileList) {
                try {
                    file.delete();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    private void recordUploadCount() {
        SharePreUtils.getInstance().putLong("anti_cheat_last_upload_success_time", System.currentTimeMillis());
        int old_upload_count_today = SharePreUtils.getInstance().getInt("anti_cheat_upload_count_today", 0);
        SharePreUtils.getInstance().putInt("anti_cheat_upload_count_today", ++old_upload_count_today);
    }

    /**
     * A file name that is already taken moves back one millisecond at a time, so the name is
     * unique within the folder.
     */
    private File getSaveFile(File pFolder) {
        long currentTimeStamp = System.currentTimeMillis();
        File saveFile = new File(pFolder, String.valueOf(currentTimeStamp));
        while (saveFile.exists()) {
            currentTimeStamp--;
            saveFile = new File(pFolder, String.valueOf(currentTimeStamp));
        }
        return saveFile;
    }

    private File getFolder(Context pContext) {
        File folder = new File(pContext.getFilesDir(), PATH_ANTICHEAT);
        if (!folder.exists()) {
            folder.mkdir();
        }
        return folder;
    }
}
