package com.eldedor.android.mediation.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the mediation SDK's HTTP client: synchronous GET requests over OkHttp.
 */
public class OkHttpProcessor {

    private static final OkHttpProcessor INSTANCE = new OkHttpProcessor();

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static OkHttpProcessor getInstance() {
        return INSTANCE;
    }

    /**
     * GETs the URL with the parameters in its query (a collection as comma-separated values);
     * the caller reads the response.
     */
    public Response getSync(String url, Map<String, Object> params) throws IOException {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            builder.addQueryParameter(entry.getKey(),
                    value instanceof Collection ? TextUtils.join(",", (Collection<?>) value) : String.valueOf(value));
        }
        return mClient.newCall(new Request.Builder().url(builder.build()).build()).execute();
    }
}
