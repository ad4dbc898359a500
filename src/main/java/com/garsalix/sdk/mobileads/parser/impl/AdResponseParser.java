package com.garsalix.sdk.mobileads.parser.impl;

import com.garsalix.sdk.mobileads.model.AdProperty;
import com.garsalix.sdk.mobileads.model.AdResponse;
import com.garsalix.sdk.mobileads.model.DeepLink;
import com.garsalix.sdk.mobileads.model.HTMLAd;
import com.garsalix.sdk.mobileads.model.NativeAd;
import com.garsalix.sdk.mobileads.model.VastAd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ad server's JSON answer: code, mediatype, property, and the ad as "vast" (VAST XML),
 * "native" (title, amount, vast) or "html" (html, beaconurl, clickurl, deeplink).
 */
public class AdResponseParser {

    private final VastWrapperParser vastParser = new VastWrapperParser();

    private boolean needReport;

    public AdResponse parse(String content) throws Exception {
        needReport = true;
        JSONObject json = new JSONObject(content);
        AdResponse response = new AdResponse();
        response.code = json.optInt("code", -1);
        response.mediaType = json.optInt("mediatype");
        response.property = parseProperty(json.optJSONObject("property"));
        response.vastAd = parseVast(json.optString("vast"));
        JSONObject nativeJson = json.optJSONObject("native");
        if (nativeJson != null) {
            response.nativeAd = new NativeAd();
            response.nativeAd.title = nativeJson.optString("title");
            response.nativeAd.amount = nativeJson.optInt("amount");
            response.nativeAd.vastAd = parseVast(nativeJson.optString("vast"));
        }
        JSONObject html = json.optJSONObject("html");
        if (html != null) {
            response.richMediaAd = new HTMLAd();
            response.richMediaAd.html = html.optString("html", null);
            response.richMediaAd.beaconurl = strings(html.optJSONArray("beaconurl"));
            response.richMediaAd.clickurl = strings(html.optJSONArray("clickurl"));
            JSONObject link = html.optJSONObject("deeplink");
            if (link != null) {
                response.richMediaAd.deepLink = new DeepLink();
                response.richMediaAd.deepLink.url = link.optString("url", null);
                response.richMediaAd.deepLink.fallbackUrl = link.optString("fallback", null);
            }
        }
        needReport = false;
        return response;
    }

    /**
     * True when the last content could not be parsed, so it is to be reported.
     */
    public boolean needReport() {
        return needReport;
    }

    private VastAd parseVast(String xml) throws Exception {
        return xml.isEmpty() ? null : vastParser.parse(xml);
    }

    private static AdProperty parseProperty(JSONObject json) {
        AdProperty property = new AdProperty();
        if (json != null) {
            property.width = json.optInt("width");
            property.height = json.optInt("height");
            property.fullscreen = json.optBoolean("fullscreen");
            property.autoPlay = json.optInt("autoplay");
            property.skippable = json.optInt("skippable");
            property.endTime = json.optLong("etime");
            property.extStyle = json.optInt("ext_style");
        }
        return property;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
