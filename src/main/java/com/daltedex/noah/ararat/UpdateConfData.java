package com.daltedex.noah.ararat;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The feed of the other feeds' configs: its content is a JSON object naming a config for each
 * feed, which it stores in place of that feed's current one.
 */
public class UpdateConfData extends AraratData {

    public static final String DATANAME = "update_conf";

    public UpdateConfData() {
        super(DATANAME);
    }

    @Override
    public String getDefaultConf() {
        // domain_name is assigned, so it resolves to the assist's server through getAssignedValue;
        // data_name is the literal feed name.
        return "{\"config\":{\"enable\":1,\"update_interval\":3600,\"domain_name\":{\"name\":\"server\",\"assign\":1},"
                + "\"module_name\":\"ararat\"},\"urlpack\":{\"data_name\":{\"name\":\"data_name\",\"value\":\""
                + DATANAME + "\",\"assign\":0}}}";
    }

    @Override
    protected boolean checkFormat(String content) {
        try {
            // Only text that parses as a JSON object passes; an array or other JSON fails.
            new JSONObject(content);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void onUpdate() {
        try {
            JSONObject confs = new JSONObject(result.getCurrentResult());
            Iterator<String> names = confs.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Each key is a feed name whose object replaces that feed's config, keeping the
                // old one as backup. A non-object value throws and stops the loop, but configs
                // already written stay stored.
                AraratDatabase.getInstance().setVersionValue(name + CONF_SUFFIX, confs.getJSONObject(name).toString());
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
