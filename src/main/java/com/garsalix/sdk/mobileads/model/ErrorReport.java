/*
 * Builds a report about ad request handling: either a plain request or response record, or an
 * error record that also carries an error code and a source text. Both factories take the context
 * and app id from GarsaLixSDK, and the constructor fills in bundle, carrier codes and the current
 * time. toParamMap flattens the fields, Base64-encodes the free-text ones and optionally runs
 * ParamUtils.encode, while toJsonString wraps that same map as a JSON object.
 */
package com.garsalix.sdk.mobileads.model;

import android.content.Context;

import com.garsalix.sdk.ads.AdsConfig;
import com.garsalix.sdk.mobileads.GarsaLixSDK;
import com.garsalix.sdk.mobileads.utils.Base64Utils;
import com.garsalix.sdk.mobileads.utils.DeviceUtils;
import com.garsalix.sdk.mobileads.utils.LoggerUtils;
import com.garsalix.sdk.mobileads.utils.ParamUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReport {
    public int type;
    public String adId;
    public String requestId;
    public String placementId;
    public String bundle;
    public int osType;
    public String sdkVersion;
    public String mobileCountryCode;
    public String mobileNetworkCode;
    /**
     * The value -1 means no error type, and toParamMap then omits error_type.
     */
    public int errorType = -1;
    public String errorWrapperVast;
    public String landingPageUrl;
    public String errorReport;
    public String reportTime;

    /**
     * Report kinds with the numeric codes written as type: 1 for request, 2 for response and 11
     * for error.
     */
    public static enum SspType {
        SSPTYPE_REQUEST(1),
        SSPTYPE_RESPONSE(2),
        SSPTYPE_ERROR(11);
        private int type;
        private SspType(int type) { this.type = type; }
        public int getType() { return type; }
    };

    /**
     * The SDK app id becomes adId.
     */
    public static ErrorReport create(String placementId, String reqId, SspType type) {
        return new ErrorReport(GarsaLixSDK.getGlobalContext(), GarsaLixSDK.getAppId(), placementId, reqId, type.getType());
    }

    /**
     * Always uses the error kind (11), then stores the given code as errorType and the source text
     * as errorReport.
     */
    public static ErrorReport createError(String placementId, String reqId, int error, String source) {
        ErrorReport report = new ErrorReport(GarsaLixSDK.getGlobalContext(), GarsaLixSDK.getAppId(), placementId, reqId, SspType.SSPTYPE_ERROR.getType());
        report.setErrorType(error);
        report.setSource(source);
        return report;
    }

    private ErrorReport(Context context, String adId, String placementId,
                       String requestId, int type) {
        this.type = type;
        this.adId = adId;
        this.placementId = placementId;
        this.requestId = requestId;
        this.bundle = DeviceUtils.getBundle(context);
        this.osType = 1;
        this.sdkVersion = "2.1.5";
        this.mobileCountryCode = DeviceUtils.getMcc(context);
        this.mobileNetworkCode = DeviceUtils.getMnc(context);
        // Time in milliseconds when the report is built, sent as prt.
        reportTime = String.valueOf(System.currentTimeMillis());
    }

    public void setErrorType(int error) {
        errorType = error;
    }

    public void setSource(String source) {
        errorReport = source;
    }

    public Map<String, String> toParamMap() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "" + type);
        if (errorType != -1) {
            params.put("error_type", "" + errorType);
        }
        params.put("reqid", requestId);
        params.put("aid", adId);
        params.put("pid", placementId);
        params.put("sdkver", sdkVersion);
        params.put("bundle", bundle);
        params.put("os", "" + osType);
        params.put("mcc", mobileCountryCode);
        params.put("mnc", mobileNetworkCode);
        params.put("prt", reportTime);
        // Free-text fields are sent only when set, Base64-encoded from their bytes in the platform
        // default charset.
        if (errorWrapperVast != null) {
            params.put("error_wrapper_vast", Base64Utils.encode(errorWrapperVast.getBytes()));
        }
        if (landingPageUrl != null) {
            params.put("landingpage_url", Base64Utils.encode(landingPageUrl.getBytes()));
        }
        if (errorReport != null) {
            params.put("error_report", Base64Utils.encode(errorReport.getBytes()));
        }
        if (AdsConfig.encodeParams) {
            return ParamUtils.encode(params);
        } else {
            return params;
        }
    }

    /**
     * Serializes the map from toParamMap, so when encodeParams is on the JSON holds the encoded
     * values; a key whose put fails is logged and left out without aborting the object.
     */
    public String toJsonString() {
        Map<String, String> map = toParamMap();
        JSONObject obj = new JSONObject();
        Iterator<String> keys =  map.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                obj.put(key, map.get(key));
            } catch (JSONException e) {
                LoggerUtils.printstacktrace(e);
            }
        }
        return obj.toString();
    }
}
