/*
 * Uploads a local image to the campaign server and returns a share link and a hashtag.
 * getLocalBitmapLink checks the network, path and token; upLoadFile then decodes the file at half
 * size in RGB_565, re-encodes it as PNG and posts it as a multipart "file" part with an auth_token
 * cookie. The server's JSON reply supplies url, error_code and hashtag. Every HTTP response ends
 * in onSuccess, using a locally built fallback URL whenever the reply gives no accepted link. Both
 * outcomes report elapsed time, byte size and network type to the shared IDataCollect.
 */
package com.daltedex.colibrow.sharekits.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.daltedex.colibrow.sharekits.Constants;
import com.daltedex.colibrow.sharekits.R;
import com.daltedex.colibrow.sharekits.ShareInst;
import com.daltedex.colibrow.sharekits.daltedex.Utils;
import com.daltedex.colibrow.sharekits.pattern.UploadCallback;
import com.daltedex.colibrow.sharekits.record.IDataCollect;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBitmapUtils {

    private static final String REQUEST_KEY_FILE = "file";

    private static final String RESPONSE_KEY_URL = "url";
    private static final String RESPONSE_KEY_ERROR_CODE = "error_code";
    private static final String RESPONSE_KEY_HASHTAG = "hashtag";
    /**
     * error_code must equal this exact string for the server's url to be kept.
     */
    private static final String ERROR_CODE_OK = "0";
    /**
     * PNG is lossless, so Android ignores this quality value for PNG output.
     */
    private static final int DEFAULT_COMPRESS_QUALITY = 100;
    /**
     * Decodes every second pixel in each dimension, e.g. 4000x3000 becomes 2000x1500, a quarter of
     * the pixels.
     */
    private static final int DEFAULT_COMPRESS_SAMPLE_SIZE = 2;
    private static final String SHARE_LINK_CONTENT_HASH_TAG_PREFIX = "#";
    private static final int TIME_OUT_DURATION = 60;  //second
    private static final int WRITE_TIME_OUT_DURATION = 60;

    /*************************Upload Bitmap Status Code**********************/
    public static final int Upload_Bitmap_Success = 2000;
    /**
     * onFailed receives Network_Error, NoFile, Not_ValidToken or Missing_Bitmap, and onException
     * receives Fail.
     */
    public static final int Upload_Bitmap_Fail = 2001;
    public static final int Upload_Bitmap_Network_Error = 2002;
    public static final int Upload_Bitmap_NoFile = 2003;
    public static final int Upload_Bitmap_Not_ValidToken = 2004;
    public static final int Upload_Bitmap_Missing_Bitmap = 2005;

    private static OkHttpClient sOkHttpClient;

    /**
     * Runs the cheap checks in the order network, path, token, and stops at the first failure.
     * Only a network failure also shows a Toast, which needs a thread with a Looper, such as the
     * main thread.
     */
    public static void getLocalBitmapLink(Context context, String bitmapPath, final String token, final UploadCallback<String, String> callback) {
        boolean hasNetwork = Utils.hasNetwork(context);
        if (!hasNetwork) {
            Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_LONG).show();
            callback.onFailed(Upload_Bitmap_Network_Error);
            return;
        }
        if (TextUtils.isEmpty(bitmapPath)) {
            callback.onFailed(Upload_Bitmap_NoFile);
            return;
        }
        if (TextUtils.isEmpty(token)) {
            callback.onFailed(Upload_Bitmap_Not_ValidToken);
            return;
        }
        upLoadFile(context, bitmapPath, token, callback);


    }

    public static void upLoadFile(final Context context, String filePath, final String token, final UploadCallback<String, String> callback) {

        // Fetched before the request is enqueued, so both callbacks report to the same collector.
        final IDataCollect dataCollect = ShareInst.get().getDataCollect();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = DEFAULT_COMPRESS_SAMPLE_SIZE;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // A missing or undecodable file yields null here and ends in Upload_Bitmap_Missing_Bitmap,
        // because getLocalBitmapLink checks only that the path is non-empty.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);

        if (bitmap == null) {
            callback.onFailed(Upload_Bitmap_Missing_Bitmap);
            return;
        }

        int serverRegion = Utils.getServerRegion(context);
        String picAddress = Utils.getPicAddress(context, serverRegion);

        String url = String.format(context.getResources().getString(R.string.campaign_default_share_img_url), picAddress);
        final String uploadUrl = Utils.getCampaignServerAddress(context, serverRegion) +
                context.getResources().getString(R.string.default_server_local);
        // defaultUrl is uploadUrl with the formatted picture address appended. It is the link
        // returned whenever the server reply cannot supply an accepted one.
        final String defaultUrl = uploadUrl + url;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, DEFAULT_COMPRESS_QUALITY, outputStream);
        // Frees the pixels right after encoding. From here on only the PNG bytes in outputStream
        // are used, including for the size statistic.
        bitmap.recycle();

        //检测耗时
        final long startTime = System.currentTimeMillis();

        RequestBody fileBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(REQUEST_KEY_FILE, getUploadFileName(),
                        RequestBody.create(Constants.MEDIA_TYPE_PNG, outputStream.toByteArray()))
                .build();

        Request request = new Request.Builder()
                .url(uploadUrl)
                .addHeader("Cookie", String.format("auth_token=%s", token))
                .post(fileBody)
                .build();


        // The derived client shares the base client's pool and dispatcher while applying its own
        // write timeout. The callbacks below run on OkHttp's background threads.
        getOkHttpClient().newBuilder()
                .writeTimeout(WRITE_TIME_OUT_DURATION, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {


                        // Elapsed milliseconds from just before enqueue until the transport
                        // failure, reported under the same keys as the success path.
                        long time = System.currentTimeMillis() - startTime;
                        Map<String, String> maps = new HashMap<>();
                        maps.put(Constants.UPLOAD_BITMAP_TIME, "" + time);
                        maps.put(Constants.UPLOAD_BITMAP_SIZE, "" + outputStream.toByteArray().length);
                        maps.put(Constants.UPLOAD_IS_WIFI, "" + SKUtils.isWifi(context));
                        maps.put(Constants.UPLOAD_IS_MOBILE, "" + SKUtils.isMobile(context));
                        dataCollect.putData(Constants.SHARE_UPLOAD_BITMAP, maps);

                        // Only transport errors reach onException. HTTP error codes go through
                        // onResponse instead.
                        callback.onException(Upload_Bitmap_Fail, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {


                        String returnUrl = defaultUrl;
                        // Each upload's own error code and hashtag; a response without a hashtag
                        // gives null.
                        String errorCode = null;
                        String hashTag = null;
                        // A non-2xx reply skips parsing and still reaches onSuccess, with
                        // defaultUrl and a null hashTag.
                        if (response.isSuccessful()) {
                            String returnMessage = response.body().string();
                            JSONObject jsonObject;

                            try {
                                // An unparsable body leaves jsonObject null, so returnUrl stays
                                // defaultUrl.
                                jsonObject = new JSONObject(returnMessage);
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                                jsonObject = null;
                            }

                            if (jsonObject != null) {
                                try {
                                    // getString throws at the first missing key, and the later
                                    // keys are not read. So a missing "url" leaves errorCode
                                    // null, and the fallback is used.
                                    returnUrl = jsonObject.getString(RESPONSE_KEY_URL);
                                    errorCode = jsonObject.getString(RESPONSE_KEY_ERROR_CODE);
                                    hashTag = SHARE_LINK_CONTENT_HASH_TAG_PREFIX + jsonObject.getString(RESPONSE_KEY_HASHTAG);
                                } catch (JSONException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }

                                // Example: {"url":"u","error_code":"3","hashtag":"h"} first sets
                                // returnUrl to u; this check then puts back defaultUrl, while
                                // hashTag stays "#h".
                                if (TextUtils.isEmpty(errorCode) || !errorCode.equals(ERROR_CODE_OK)) {
                                    returnUrl = defaultUrl;
                                }

                            }
                        }
                        // Closed before the statistics and the callback, so the connection is
                        // freed whatever the callback does.
                        response.close();

                        long time = System.currentTimeMillis() - startTime;
                        Map<String, String> maps = new HashMap<>();
                        maps.put(Constants.UPLOAD_BITMAP_TIME, "" + time);
                        maps.put(Constants.UPLOAD_BITMAP_SIZE, "" + outputStream.toByteArray().length);
                        maps.put(Constants.UPLOAD_IS_WIFI, "" + SKUtils.isWifi(context));
                        maps.put(Constants.UPLOAD_IS_MOBILE, "" + SKUtils.isMobile(context));
                        dataCollect.putData(Constants.SHARE_UPLOAD_BITMAP, maps);

                        // Reached for every HTTP response, so this call alone does not tell a
                        // server-issued link from the fallback.
                        callback.onSuccess(returnUrl, hashTag);

                    }
                });
    }

    /**
     * 上传的图片名称
     */
    private static String getUploadFileName() {
        // The millisecond timestamp keeps names distinct unless two uploads start in the same
        // millisecond.
        return String.format("7_Fit_%d.png", System.currentTimeMillis());
    }

    /**
     * Built once on first use and kept in a static field. Each upload derives its own client from
     * it.
     */
    private static OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT_DURATION, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT_DURATION, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT_DURATION, TimeUnit.SECONDS)
                    .build();
        }
        return sOkHttpClient;
    }


}
