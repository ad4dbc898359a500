/*
 * Gathers device and app parameters that are not tied to a single ad request (no ad, placement or
 * request id and no user agent) and turns them into a string map. Consent and the device-id
 * permission come from AppConfig when the SDK's global context is set; otherwise consent is false.
 * Unlike AdRequestParams, bundle and app version are read directly from DeviceUtils at
 * construction rather than from a cache. The result goes through ParamUtils.encode when
 * AdsConfig.encodeParams is set.
 */
package com.garsalix.sdk.mobileads.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garsalix.sdk.ads.AdsConfig;
import com.garsalix.sdk.mobileads.GarsaLixSDK;
import com.garsalix.sdk.mobileads.utils.AppConfig;
import com.garsalix.sdk.mobileads.utils.DeviceUtils;
import com.garsalix.sdk.mobileads.utils.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * CommonParams contains common device and app parameters
 *  
 */

public class CommonParams {

    private String sdkVersion = "2.1.5";

    private String bundle;

    private String gaid;

    private int deviceType;

    private String dpId = "";

    private int networkType;

    private String latitude = "";

    private String longitude = "";

    private String accuracy = "";

    private String deviceModel = Build.MODEL;

    private String deviceMake = Build.MANUFACTURER;

    private int osType = 1;

    private String osVersion = Build.VERSION.RELEASE;
    
    private String mobileCountryCode;

    private String mobileNetworkCode;

    private String language;

    private String appVersion;

    private boolean gdprConsent;
    
    /**
     * The config is only set when the global context exists; consent is false
     * otherwise, so getLocationAccuracy is never reached with it null.
     */
    public CommonParams(Context context) {
        boolean isConsent =false;
        // With no global context, consent stays false, so location and device id are skipped
        // whatever this default says.
        boolean isDeviceIdAllowed = true;
        AppConfig config = null;
        if (GarsaLixSDK.getGlobalContext() != null) {
            config = new AppConfig(GarsaLixSDK.getGlobalContext());
            isConsent  = config.isGdprConsent();
            isDeviceIdAllowed  = config.isDeviceIdAllowed();
        }
       
        this.gaid = DeviceUtils.getGaid(context);
        this.deviceType = (DeviceUtils.isMobile(context) ? 1 : 2);
        this.networkType = DeviceUtils.getNetworkType(context);
        this.mobileCountryCode = DeviceUtils.getMcc(context);
        this.mobileNetworkCode = DeviceUtils.getMnc(context);
        // Location values are read only with consent; otherwise they stay empty and toParamMap
        // leaves out lat, lon and accu.
        if (isConsent) {
            this.latitude = DeviceUtils.getLatitude(context);
            this.longitude = DeviceUtils.getLongitude(context);
            this.accuracy = config.getLocationAccuracy();
        }
        this.language = DeviceUtils.getLanguage();

        // The device id needs both consent and the device-id permission; otherwise dpid is sent as
        // an empty string.
        if (isConsent && isDeviceIdAllowed) {
            this.dpId = DeviceUtils.getDeviceId(context);
        }
        this.bundle = DeviceUtils.getBundle(context);
        this.appVersion = DeviceUtils.getAppVersion(context);
        this.gdprConsent = isConsent;
    }

    public Map<String, String> toParamMap() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sdkver", sdkVersion);
        params.put("bundle", bundle);
        params.put("dt", String.valueOf(deviceType));
        params.put("gaid", gaid);
        params.put("dpid", dpId);
        params.put("nt", String.valueOf(networkType));
        // Each location key is written only if its value is non-empty, so an empty value from
        // DeviceUtils omits that key even with consent.
        if (!TextUtils.isEmpty(latitude)){
            params.put("lat", latitude);
        }
        if (!TextUtils.isEmpty(longitude)){
            params.put("lon",longitude);
        }
        if (!TextUtils.isEmpty(accuracy)){
            params.put("accu", accuracy);
        }
        params.put("model", deviceModel);
        params.put("make", deviceMake);
        params.put("os", String.valueOf(osType));
        params.put("osv", osVersion);
        params.put("language", language);
        params.put("mcc", mobileCountryCode);
        params.put("mnc", mobileNetworkCode);
        params.put("appv", appVersion);
        // Sent as the text true or false.
        params.put("gdprconsent", "" + gdprConsent);
        // When encoding is on, the map returned by ParamUtils.encode is used instead of the plain
        // one.
        if (AdsConfig.encodeParams) {
            return ParamUtils.encode(params);
        } else {
            return params;
        }
    }
}
