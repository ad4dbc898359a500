package com.daltedex.business.func.firebase.push;

import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.net.okhttp.HttpClient;
import com.daltedex.business.utils.DavinciHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit of the push API, on https://&lt;davinci domain&gt;/ (made again when the domain
 * changes); each request carries the token as the auth_token cookie.
 */
public class RetrofitManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final RetrofitManager sInstance = new RetrofitManager();

    private Retrofit mRetrofit;

    public static RetrofitManager getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so two callers never build the Retrofit at once or see it half replaced.
     */
    public synchronized Retrofit getRetrofit() {
        String baseUrl = "https://" + DavinciHelper.getDomain() + "/";
        // A Retrofit's base URL is fixed when it is built, so a domain change needs a new one; an
        // unchanged domain reuses the old one.
        if (mRetrofit == null || !mRetrofit.baseUrl().toString().equals(baseUrl)) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(HttpClient.getInstance().getClient().newBuilder().addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // Read on every request, so a token set after the build is still sent;
                            // with no token the request goes out without the cookie.
                            String token = bbase.getToken();
                            if (!TextUtils.isEmpty(token)) {
                                // addHeader leaves any Cookie header already on the request and
                                // adds a second one.
                                request = request.newBuilder().addHeader("Cookie", "auth_token=" + token).build();
                            }
                            return chain.proceed(request);
                        }
                    }).build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }

    /**
     * The params as a JSON request body.
     */
    public static RequestBody getRequestBody(Map<String, Object> params) {
        // An empty map sends {}; a null map sends the JSON literal null.
        return RequestBody.create(JSON, new Gson().toJson(params));
    }
}
