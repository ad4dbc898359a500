/*
 * Holds the fields of an event report (user, item and amount, plus ad, placement and request ids)
 * and flattens them into a string map. The create factory adds bundle, carrier codes and the
 * current time from the device, while the plain constructor leaves those unset.
 */
package com.garsalix.sdk.mobileads.model;

import android.content.Context;

import com.garsalix.sdk.mobileads.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of an event report.
 *  
 */
public class EventReport {
    public String sdkVersion = "2.1.5";
    public long reportTime;
    public String userId;
    public String requestId;
    public long timestamp;
    public String adId;
    public String placementId;
    public String bundle;
    public String mobileCountryCode;
    public String mobileNetworkCode;
    public String advertisingId;
    public String item;
    public int amount;

    /**
     * The appId argument is stored as adId, and timestamp is the creation time in milliseconds.
     */
    public static EventReport create(Context context, String uid, String reqid,
            String placementId, String appId, String item, int amount) {
        EventReport report = new EventReport(uid, appId, placementId, reqid,
                item, amount);
        report.bundle = DeviceUtils.getBundle(context);
        report.mobileCountryCode = DeviceUtils.getMcc(context);
        report.mobileNetworkCode = DeviceUtils.getMnc(context);
        report.timestamp = System.currentTimeMillis();
        return report;
    }

    public EventReport(String uid, String adId, String placementId,
            String requestId, String item, int amount) {
        this.userId = uid;
        this.adId = adId;
        this.placementId = placementId;
        this.requestId = requestId;
        this.item = item;
        this.amount = amount;
    }


    /**
     * Nothing here sets reportTime or advertisingId, so prt is sent as 0 and ifa as null unless a
     * caller assigns them; unlike the other report types, this map is returned without ParamUtils
     * encoding.
     */
    public Map<String, String> toParamMap() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("item", item);
        params.put("amount", "" + amount);
        params.put("uid", userId);
        params.put("prt", ""+reportTime);
        params.put("reqid", requestId);
        params.put("timestamp", ""+timestamp);
        params.put("aid", adId);
        params.put("pid", placementId);
        params.put("bundle", bundle);
        params.put("mcc", mobileCountryCode);
        params.put("mnc", mobileNetworkCode);
        params.put("sdkver", sdkVersion);
        params.put("ifa", advertisingId);
        return params;
    }
}
