package com.telmelix.commercialcommon.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the URL config request: code 0 on success.
 */
public class UrlConfResponse {

    public int code;

    /**
     * Null when the JSON has no data object.
     */
    public Data data;

    public static class Data {

        @SerializedName("lss_url")
        public String lssUrl;
    }
}
