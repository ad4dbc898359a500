/*
 * Collects the query parameters for one ad request and flattens them into a string map, drawing on
 * the SDK's stored consent settings, device lookups from DeviceUtils and static values cached by
 * warmUp. Location and the device id are read only when GDPR consent is stored, and the device id
 * also needs the device-id permission from AppConfig. User agent, bundle and app version come from
 * static caches, so warmUp's task must have completed before create or those keys carry null. The
 * map goes through ParamUtils.encode when AdsConfig.encodeParams is set.
 */
package com.garsalix.sdk.mobileads.model;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garsalix.sdk.ads.AdsConfig;
import com.garsalix.sdk.mobileads.GarsaLixSDK;
import com.garsalix.sdk.mobileads.utils.AppConfig;
import com.garsalix.sdk.mobileads.utils.DeviceUtils;
import com.garsalix.sdk.mobileads.utils.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A Params for ad request
 *  
 */

public class AdRequestParams {

    private AdRequestParams(Context context, String adId, String placementId,
            String requestId) {
        AppConfig config = new AppConfig(GarsaLixSDK.getGlobalContext());
        // Defaults used when no global context exists: no consent and device id allowed, though
        // without consent the allow flag has no effect.
        boolean isConsent = false;
        boolean isDeviceIdAllowed = true;
        if (GarsaLixSDK.getGlobalContext() != null) {
            isConsent  = config.isGdprConsent();
            isDeviceIdAllowed  = config.isDeviceIdAllowed();
        }
        
        this.adId = adId;
        this.placementId = placementId;
        this.gaid = DeviceUtils.getGaid(context);
        this.requestId = requestId;
        // Device type is 1 when DeviceUtils reports a mobile device, otherwise 2.
        this.deviceType = (DeviceUtils.isMobile(context) ? 1 : 2);
        this.networkType = DeviceUtils.getNetworkType(context);
        this.mobileCountryCode = DeviceUtils.getMcc(context);
        this.mobileNetworkCode = DeviceUtils.getMnc(context);
        // Without consent, latitude, longitude and accuracy keep their empty defaults, which
        // toParamMap then leaves out.
        if (isConsent) {
            this.latitude = DeviceUtils.getLatitude(context);
            this.longitude = DeviceUtils.getLongitude(context);
            this.accuracy = config.getLocationAccuracy();
        }
        this.language = DeviceUtils.getLanguage();
        /* the device id is only sent with consent and when allowed */
        if (isConsent && isDeviceIdAllowed) {
            dpId = DeviceUtils.getDeviceId(context);
        }
        // Copied from the static caches that warmUp fills; they are null until its task has run.
        userAgent = cachedUserAgent;
        bundle = cachedBundle;
        appVersion = cachedAppVersion;
        gdprConsent = isConsent;
    }

    public static AdRequestParams create(Context context, String adId,
            String placementId, String requestId) {
        return new AdRequestParams(context, adId,
                placementId, requestId);
    }

    /**
     * Caches user agent, bundle and app version, reading them on the main thread.
     */
    public static void warmUp(final Context context) {
        // Also calls getGaid with its result discarded, so that lookup runs on the main thread
        // together with the others.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                DeviceUtils.getGaid(context);
                cachedUserAgent = DeviceUtils.getUserAgent(context);
                cachedBundle = DeviceUtils.getBundle(context);
                cachedAppVersion = DeviceUtils.getAppVersion(context);
            }
        };
        // Runs at once when already on the main thread; otherwise it posts to the main looper, so
        // the caches may still be null right after warmUp returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * Fixed version strings sent as sdkver, mraidver, vastver and vpaidver.
     */
    private String sdkVersion = "2.1.5";

    private String mraidVersion = "2";

    private String vastVersion = "3";

    private String vpaidVersion = "2";

    private String adId;

    private String placementId;

    private String gaid;

    private String userAgent;

    private String bundle;

    private String appVersion;

    private String requestId;

    private int deviceType;

    /**
     * Stays empty unless both consent and the device-id permission hold, yet it is always sent as
     * dpid.
     */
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

    private boolean gdprConsent;

    /**
     * Volatile so values written by the main-thread task are visible to constructors running on
     * pool threads.
     */
    private static volatile String cachedUserAgent;

    private static volatile String cachedAppVersion;

    private static volatile String cachedBundle;

    public Map<String, String> toParamMap() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sdkver", sdkVersion);
        params.put("aid", adId);
        params.put("pid", placementId);
        params.put("mraidver", mraidVersion);
        params.put("vastver", vastVersion);
        params.put("vpaidver", vpaidVersion);
        params.put("bundle", bundle);
        params.put("dt", String.valueOf(deviceType));
        params.put("gaid", gaid);
        params.put("dpid", dpId);
        params.put("ua", userAgent);
        params.put("nt", String.valueOf(networkType));
        // Location keys are added only when their value is non-empty, whereas dpid is sent even
        // when empty.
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
        params.put("reqid", requestId);
        params.put("mcc", mobileCountryCode);
        params.put("mnc", mobileNetworkCode);
        params.put("appv", appVersion);
        // Sent as the text true or false.
        params.put("gdprconsent", "" + gdprConsent);
        // When encoding is on, the map returned by ParamUtils.encode replaces the plain one.
        if (AdsConfig.encodeParams) {
            return ParamUtils.encode(params);
        } else {
            return params;
        }
    }
}
