package com.telmelix.commercialcommon.network;

import com.daltedex.business.utils.DavinciHelper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the maker's backend (its davinci domain).
 */
public class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    private String mBaseUrl;
    private ApiService mService;

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * The service for the current domain; made again when the domain changes.
     */
    public synchronized ApiService getService() {
        // The domain is read on every call, so a change takes effect at the next request.
        String baseUrl = "https://" + DavinciHelper.getDomain() + "/";
        // A service is reused only while the base URL string is unchanged.
        if (mService == null || !baseUrl.equals(mBaseUrl)) {
            mService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            // Assigned only after create returns, so a failed build leaves the previous service
            // and URL paired. The synchronized method keeps the two consistent.
            mBaseUrl = baseUrl;
        }
        return mService;
    }
}
