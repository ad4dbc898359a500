package com.garsalix.sdk.mobileads.utils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ParamUtils {

    /**
     * The same parameters with each value Base64-encoded (null values stay null).
     */
    public static Map<String, String> encode(Map<String, String> params) {
        // A new map is returned and the input is left as it was. Keys are not encoded.
        Map<String, String> encoded = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            // UTF-8 bytes, then Base64. For example, "ab" becomes "YWI=".
            encoded.put(entry.getKey(), value == null ? null : Base64Utils.encode(value.getBytes(StandardCharsets.UTF_8)));
        }
        return encoded;
    }
}
