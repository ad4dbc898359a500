package com.garsalix.sdk.mobileads.utils;

import android.net.Uri;

import com.daltedex.business.utils.DavinciHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtils {

    /**
     * Applies to the connect and to each read separately, not to the whole call.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * The ad server, on the maker's backend (its davinci domain).
     */
    public static String getAdUrl() {
        return "https://" + DavinciHelper.getDomain() + "/ssp/ad";
    }

    /**
     * Where request and error reports go.
     */
    public static String getReportUrl() {
        return "https://" + DavinciHelper.getDomain() + "/ssp/report";
    }

    /**
     * GETs the URL with the parameters (null values left out) added to its query; the body when
     * the server answers 200, else null.
     */
    public static String fetch(String url, Map<String, String> params) throws IOException {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value leaves the parameter out entirely instead of sending it empty.
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        HttpURLConnection con = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        con.setConnectTimeout(TIMEOUT_MS);
        con.setReadTimeout(TIMEOUT_MS);
        try {
            // Any other status, 204 included, gives null without reading the body. I/O failures
            // throw instead.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on every path, including the null result and exceptions.
            con.disconnect();
        }
    }
}
