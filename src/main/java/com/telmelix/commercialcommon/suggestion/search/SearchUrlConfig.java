/*
 * Builds the web search link for a typed query from a URL template that holds a ${query}
 * placeholder. The constructor starts loadUrl, which off the main thread takes the template from
 * the memory cache, then the disk cache, and otherwise fetches it from the server. The result is
 * stored in searchUrl on the main thread, with a Google template used when the result is empty or
 * the load fails. buildSearchUrl substitutes the encoded query, and while searchUrl is still unset
 * it uses that fallback and starts another load.
 */
package com.telmelix.commercialcommon.suggestion.search;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.telmelix.commercialcommon.core.CommercialManager;
import com.telmelix.commercialcommon.network.ApiClient;
import com.telmelix.commercialcommon.network.request.UrlConfRequest;
import com.telmelix.commercialcommon.utils.cache.DiskCache;
import com.telmelix.commercialcommon.utils.cache.MemoryCache;
import com.telmelix.commercialcommon.utils.rx.RxSchedulers;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class SearchUrlConfig {

    //缓存searchUrl的过期秒数
    private int cacheSeconds = 24 * 60 * 60;
    private static final String TAG = "SearchUrlConfig";
    private String searchUrl;
    private static class Holder {
        private static final SearchUrlConfig INSTANCE = new SearchUrlConfig();
    }

    private SearchUrlConfig() {
        // The load is asynchronous, so searchUrl can still be null when getInstance returns.
        loadUrl();
    }

    public static SearchUrlConfig getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * The decoded value of the pair named param; empty when the URL has no such pair or no query
     * string.
     */
    public static String getQueryParam(String url, String param) {
        try {
            URL aURL = new URL(url);
            if (aURL.getQuery() == null) {
                return "";
            }
            for (String kvp : aURL.getQuery().split("&")) {
                // Matching on the name plus "=" keeps a param "q" from matching a pair such as
                // "query=x".
                if(kvp.startsWith(param + "=")) {
                    // Cutting at the first "=" keeps any later "=" inside the value, so "q=a=b"
                    // gives "a=b".
                    return URLDecoder.decode(
                                kvp.substring( kvp.indexOf("=") + 1 ), "UTF-8");
                }
            }

        } catch (UnsupportedEncodingException | MalformedURLException e) {
           e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("CheckReturnValue")
    private void loadUrl() {
        Observable.defer(() ->{
           String cache =  readCachedUrl();
            // An empty cache, including null from a failed read, triggers a network fetch.
            if(TextUtils.isEmpty(cache)) {
                return fetchUrlConf();
            } else {
                return Observable.just(cache);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(s -> {
                    if (TextUtils.isEmpty(s)) {
                        searchUrl = "https://www.google.com/search?q=${query}";
                    } else {
                        searchUrl = s;
                    }
                }, throwable -> {
                    searchUrl = "https://www.google.com/search?q=${query}";
                });
    }

    private void cacheUrl(String url) {
        if(!TextUtils.isEmpty(url)) {
            // A fetched template is kept for cacheSeconds, which is 86400 seconds or one day.
            MemoryCache.getInstance().put("lss_url", url, cacheSeconds);
            DiskCache.getInstance().put("lss_url", url, cacheSeconds);
        }
    }

    private Observable<String> fetchUrlConf() {
        return ApiClient.getInstance().getService().getUrlConf(new UrlConfRequest()).subscribeOn(Schedulers.io()).map(response -> {
            if(response.code == 0 && response.data != null) {
                String lssUrl = response.data.lssUrl;
                if(TextUtils.isEmpty(lssUrl)) {
                    // In RxJava 2 a null from map ends the stream with an error, so loadUrl's
                    // error handler sets the fallback template.
                    return null;
                }
                cacheUrl(lssUrl);
                return lssUrl;
            } else {
                return null;
            }
        });
    }

    private String readCachedUrl(){
        try {
            String val = (String) MemoryCache.getInstance().get("lss_url");
            if (val == null) {
                //如果没读到就查一下硬盘，缓存起来
                    val = DiskCache.getInstance().getAsString("lss_url");
                    // The disk value is copied into the memory cache, so the next read skips the
                    // disk.
                    MemoryCache.getInstance().put("lss_url", val);
            }
            return val;
        } catch (Exception e) {
            return null;
        }
    }

    public String buildSearchUrl(String query) {
        if (CommercialManager.getInstance().getConfig().isDebug()) Log.e(TAG, String.valueOf(searchUrl));
        if(TextUtils.isEmpty(searchUrl)) {
            String builtUrl = "https://www.google.com/search?q=${query}".replaceFirst("\\$\\{query\\}", Matcher.quoteReplacement(Uri.encode(query)));
            // Each call made while searchUrl is empty starts a new load, and its result only
            // applies to later calls.
            loadUrl();
            return builtUrl;
        } else {
            return searchUrl.replaceFirst("\\$\\{query\\}", Matcher.quoteReplacement(Uri.encode(query)));
        }
    }
}
