/*
 * Sends asynchronous JSON HTTP requests through one shared OkHttpClient with 10-second connect and
 * read timeouts. get and post check the URL, build a request through buildRequest (query string
 * from generateParams, optional auth_token cookie, JSON body for post) and enqueue it. getCallBack
 * turns the OkHttp result into HttpClientCallback calls, parsing a 200 body with Gson into the
 * callback's response type. Results arrive on OkHttp's worker threads, not on the caller's thread.
 */
package com.daltedex.colibrow.sharekits.httputils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static HttpClient sInst;
    private OkHttpClient mClient;

    private HttpClient() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Creates the single instance lazily on the first call, so every caller shares one
     * OkHttpClient and with it one connection pool and dispatcher.
     */
    public static HttpClient getInstance() {
        if (sInst == null) {
            sInst = new HttpClient();
        }
        return sInst;
    }

    /**
     * Sends a GET, because buildRequest adds no body and Request.Builder defaults to GET. When a
     * callback is given, an empty URL is reported to it as IllegalArgumentException and nothing is
     * sent.
     */
    public void get(String url, Map<String, Object> params, String token, HttpClientCallback callBack) {
        if (TextUtils.isEmpty(url)) {
            if (callBack != null) {
                callBack.notifyError(new IllegalArgumentException("Url is empty."));
                return;
            }
        }
        Request request = buildRequest(url, params, null, token);
        Call call = mClient.newCall(request);
        call.enqueue(getCallBack(callBack));
    }

    /**
     * Gson serializes obj into the body, e.g. an object with the field id=3 becomes {"id":3}. The
     * non-null body makes buildRequest issue a POST.
     */
    public void post(String url, Object obj, String token, HttpClientCallback callBack) {
        if (TextUtils.isEmpty(url)) {
            if (callBack != null) {
                callBack.notifyError(new IllegalArgumentException("Url is empty."));
                return;
            }
        }
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        Request request = buildRequest(url, null, RequestBody.create(JSON, json), token);
        Call call = mClient.newCall(request);
        call.enqueue(getCallBack(callBack));
    }

    private Request buildRequest(String url, Map<String, Object> params, RequestBody body, String token) {
        Request.Builder builder = new Request.Builder();
        if (params != null) {
            // The query is appended straight onto url, so url is expected to carry no query of its
            // own. An empty map, or one whose values are all null, adds nothing.
            builder.url(url.concat(generateParams(params)));
        } else {
            builder.url(url);
        }
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("Cookie", "auth_token=" + token);
        }
        if (body != null) {
            builder.post(body);
        }
        return builder.build();
    }

    private Callback getCallBack(final HttpClientCallback callBack) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack != null) {
                    callBack.notifyError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callBack != null) {
                    int statusCode = response.code();
                    // Only a 200 with a body is parsed. Any other code, e.g. 201 or 404, reaches
                    // notifyResponse with a null entity, so callers must check the code before
                    // using the entity.
                    if (statusCode == 200 && response.body() != null) {
                        String respContent = response.body().string();
                        Gson gson = new Gson();
                        try {
                            Object respEntity = gson.fromJson(respContent, callBack.getResponseType());
                            callBack.notifyResponse(statusCode, respEntity);
                        } catch (JsonSyntaxException e) {
                            // Malformed JSON goes to notifyError instead of notifyResponse, so a
                            // response never produces both calls.
                            callBack.notifyError(e);
                        }
                    } else {
                        callBack.notifyResponse(statusCode, null);
                    }
                }
                // Runs outside the callback check, so the connection is released even when no
                // callback was given.
                response.close();
            }
        };
    }


    private String generateParams(Map<String, Object> params) {
        StringBuilder paramsStr = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            appendParam(paramsStr, entry.getKey(), entry.getValue());
        }
        // the first separator starts the query string
        if (paramsStr.length() > 0) {
            // Example: {a=1, b=null, c=x} builds "&a=1&c=x", which then becomes "?a=1&c=x". The
            // pairs follow the map's iteration order.
            paramsStr.replace(0, 1, "?");
        }
        return paramsStr.toString();
    }

    private void appendParam(StringBuilder sb, String key, Object value) {
        // Null values are dropped entirely rather than sent as "null". Other values are written
        // with their toString().
        if (sb != null && value != null) {
            sb.append("&").append(key).append("=").append(value);
        }
    }
}
