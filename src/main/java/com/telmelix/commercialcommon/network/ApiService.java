package com.telmelix.commercialcommon.network;

import com.telmelix.commercialcommon.network.request.UrlConfRequest;
import com.telmelix.commercialcommon.network.response.UrlConfResponse;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths are relative to ApiClient's base URL, which always ends with a slash.
 */
public interface ApiService {

    /**
     * The search URL template (lss_url).
     */
    @POST("commercial/url_conf")
    Observable<UrlConfResponse> getUrlConf(@Body UrlConfRequest request);
}
