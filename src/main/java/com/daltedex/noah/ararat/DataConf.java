/*
 * Reads the stored version under the name a subclass supplies and parses it into a map on each
 * getConf call; if parsing throws a JSONException, the map from the last successful parse, or
 * null, is returned.
 */
package com.daltedex.noah.ararat;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataConf {
    protected Map<String, Object> mTable;

    public Map<String, Object> getConf() {
        String config = AraratDatabase.getInstance().getVersionValue(getConfDataname());
        try {
            mTable = JsonUtil.jsonToMap(new JSONObject(config));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return mTable;
    }

    protected abstract String getConfDataname();
}
