package com.eldedor.android.mediation.sdk.priority;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.eldedor.android.mediation.StringDecoder;
import com.eldedor.android.mediation.sdk.MediationManager;
import com.eldedor.android.mediation.utility.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriorityParser {
    private static final String TAG = "PriorityParser";

    static final String KEY_PRIORITIES = StringDecoder.decode("");
    private static final String KEY_APP_ID = StringDecoder.decode("");
    private static final String KEY_DATA = StringDecoder.decode("");

    public static HashMap<Integer, String> parsePriorities(String priorities) {
        HashMap<Integer, String> map = new HashMap<>();
        if (TextUtils.isEmpty(priorities))
            return map;

        try {
            // 每个键是整数id，对应一个非空JSON数组
            JSONObject priorityJson = new JSONObject(priorities);
            Iterator<String> iterator = priorityJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    JSONArray array = priorityJson.optJSONArray(key);
                    if (array != null && array.length() > 0)
                        map.put(Integer.parseInt(key), array.toString());
                }
            }
            if (MediationManager.sDebugMode) {
                Logger.debug(TAG, StringDecoder.decode("") + map);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            map.clear();
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
            map.clear();
        } catch (NullPointerException e) {
            ThrowableExtension.printStackTrace(e);
            map.clear();
        }
        return map;
    }
}
