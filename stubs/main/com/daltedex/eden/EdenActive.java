package com.daltedex.eden;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the maker's Eden activation SDK: activate() posts the device's identity to
 * https://&lt;server&gt;/eden/activate and keeps the auth_token cookie that the server sets; the
 * result and the token are then handed to the requirer.
 */
public class EdenActive {

    private static final String TAG = "EdenActive";
    private static AbsEdenAssist sAssist;
    private static volatile boolean sSuccess;
    private static volatile String sCookie;

    public static void initialize(AbsEdenAssist assist) {
        sAssist = assist;
    }

    /**
     * Runs the activation request on the caller's thread.
     */
    public static void activate(ActivateType type, Context context) {
        sSuccess = false;
        sCookie = null;
        if (sAssist == null || TextUtils.isEmpty(sAssist.getAppName())) {
            if (sAssist != null) {
                sAssist.onInputError();
            }
            return;
        }
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("app", sAssist.getAppName());
            body.put("identifier", sAssist.getCurrentIdentifier());
            body.put("type", type.name());
            body.put("channel", sAssist.getChannelCode());
            body.put("recommend_channel", sAssist.getRecommendChannelCode());
            body.put("v2", sAssist.useV2());
            body.put("so", sAssist.getSO());
            for (EdenParam param : sAssist.getOtherParams()) {
                body.put(param.getKey(), param.getValue());
            }
            String scheme = sAssist.useHttps() ? "https://" : "http://";
            connection = (HttpURLConnection) new URL(scheme + sAssist.getServerAddress() + "/eden/activate").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            sCookie = connection.getHeaderField("Set-Cookie");
            sSuccess = code == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(sCookie);
        } catch (Exception e) {
            Log.w(TAG, "activation failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", type.name());
        params.put("success", String.valueOf(sSuccess));
        sAssist.saveActive("/B/EDEN_ACTIVATE", params);
    }

    public static void getActivateResult(Context context, ITokenRequirer requirer) {
        requirer.onActivateResult(sSuccess);
    }

    public static void getToken(Context context, ITokenRequirer requirer) {
        if (sSuccess) {
            requirer.onTokenAvailable(sCookie);
        }
    }
}
