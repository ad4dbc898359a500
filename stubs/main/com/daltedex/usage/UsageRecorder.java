package com.daltedex.usage;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for the maker's usage recorder library: keeps each record and, on send, posts the
 * batch as JSON to https://&lt;server&gt;/usage/upload with the token as the auth_token cookie. A
 * batch the server takes is dropped; one it refuses for the token (401) is kept and the assist is
 * told; any other failure keeps it for the next send.
 */
public class UsageRecorder {

    private static final String TAG = "UsageRecorder";
    private static final List<JSONObject> sPending = new ArrayList<>();
    private static final ExecutorService sSender = Executors.newSingleThreadExecutor();
    private static AbsUsageAssist sAssist;

    public static void initialize(AbsUsageAssist assist) {
        sAssist = assist;
    }

    public static void record(String type, String event, Map params) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", type);
            record.put("event", event);
            record.put("time", System.currentTimeMillis());
            record.put("params", new JSONObject(params == null ? new HashMap() : new HashMap(params)));
        } catch (Exception e) {
            Log.w(TAG, "record dropped: " + event, e);
            return;
        }
        synchronized (sPending) {
            sPending.add(record);
        }
        send(false);
    }

    /**
     * Sends what is kept; with now false it waits for a batch of 50 records.
     */
    public static void send(final boolean now) {
        final AbsUsageAssist assist = sAssist;
        if (assist == null) {
            return;
        }
        final List<JSONObject> batch;
        synchronized (sPending) {
            if (sPending.isEmpty() || (!now && sPending.size() < 50)) {
                return;
            }
            batch = new ArrayList<>(sPending);
            sPending.clear();
        }
        sSender.execute(new Runnable() {
            @Override
            public void run() {
                int code = post(assist, batch);
                if (code != HttpURLConnection.HTTP_OK) {
                    synchronized (sPending) {
                        sPending.addAll(0, batch);
                    }
                    if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        assist.onTokenInvalid();
                    }
                }
            }
        });
    }

    private static int post(AbsUsageAssist assist, List<JSONObject> batch) {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("records", new JSONArray(batch));
            connection = (HttpURLConnection) new URL("https://" + assist.getServerAddress() + "/usage/upload").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Cookie", "auth_token=" + assist.getToken());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                readStrategy(assist, connection.getInputStream());
            }
            return code;
        } catch (Exception e) {
            Log.w(TAG, "usage upload failed", e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void readStrategy(AbsUsageAssist assist, InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        String text = out.toString("UTF-8");
        if (!text.isEmpty()) {
            assist.onStrategyUpdate(new JSONObject(text).optBoolean("strategy_changed", false));
        }
    }
}
