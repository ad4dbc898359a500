package com.daltedex.business.net.okhttp;

import android.text.TextUtils;

import com.daltedex.business.utils.SharePreUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's HTTP client: one OkHttpClient for all its requests. A GET sends the token as the
 * auth_token cookie and the ETag of the last answer from the same URL as If-None-Match, so an
 * unchanged resource comes back as 304 with no body.
 */
public class HttpClient {

    private static final String SP_KEY_ETAG_PREFIX = "bbase_http_etag_";

    /**
     * volatile so that the double-checked creation never lets another thread see a half-built
     * client.
     */
    private static volatile HttpClient sInstance;

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static HttpClient getInstance() {
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) {
                    sInstance = new HttpClient();
                }
            }
        }
        return sInstance;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * Sends a GET with the params as the query; the callback runs on OkHttp's thread.
     */
    public void get(String url, Map<String, String> params, String token, final HttpClientCallback callback) {
        // A URL OkHttp cannot parse is reported on the caller's thread, and nothing is sent.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onError(new IllegalArgumentException("Bad url: " + url));
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        final String etagKey = SP_KEY_ETAG_PREFIX + url;
        Request.Builder request = new Request.Builder().url(urlBuilder.build());
        if (!TextUtils.isEmpty(token)) {
            request.addHeader("Cookie", "auth_token=" + token);
        }
        String etag = SharePreUtils.getInstance().getString(etagKey, null);
        if (etag != null) {
            request.addHeader("If-None-Match", etag);
        }
        mClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Read before close; the callback gets the text, never the stream.
                    String body = response.body() == null ? null : response.body().string();
                    String newEtag = response.header("ETag");
                    // Only a 200 with an ETag stores it; a 304 keeps the one that was sent.
                    if (response.code() == HttpURLConnection.HTTP_OK && newEtag != null) {
                        SharePreUtils.getInstance().putString(etagKey, newEtag);
                    }
                    // Every status reaches onResponse, 304 and errors included, so the caller has
                    // to check the code.
                    callback.onResponse(response.code(), body);
                } finally {
                    // Closed even when the callback throws, so the connection goes back to
                    // OkHttp's pool.
                    response.close();
                }
            }
        });
    }
}
