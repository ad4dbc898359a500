/*
 * Builds the POST target and JSON body for a source from its config, through a RequestBlock made
 * fresh on each getRequestBlock call. The URL joins the domain, module_name, the assist's token
 * and the block's creation time with slashes, and the body collects the enabled urlpack entries.
 * Subclasses supply runtime values through getAssignedValue. isValid is cleared when the token is
 * empty or an assigned body value is null.
 */
package com.daltedex.noah.ararat;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class DataRequest {

    private static final String tag = "DataRequest";

    private static final char URL_SEPERATOR = '/';
    private static final String CONFIG = "config";
    private static final String DOMAIN = "domain_name";
    private static final String MODULE = "module_name";
    private static final String URLPACK = "urlpack";
    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String ENABLE = "enable";
    private static final String ASSIGN = "assign";

    private DataConf mConf;

    public DataRequest(DataConf conf) {
        mConf = conf;
    }

    protected boolean doRequest() {
        return true;
    }

    /**
     * Entries marked assign ask this method for their value by name. Here it returns null, so
     * assigned body entries make the block invalid unless a subclass supplies them.
     */
    protected Object getAssignedValue(String name) {
        return null;
    }

    RequestBlock getRequestBlock() {
        return new RequestBlock();
    }


    class RequestBlock {
        boolean isValid = true;
        final long time;
        final String url;
        final String body;

        /**
         * time is set before getUrl and getBody run, because the URL embeds it.
         */
        RequestBlock() {
            time = System.currentTimeMillis();
            url = getUrl();
            body = getBody();
        }

        /**
         * An empty token still yields a URL, with that part blank or "null", but marks the block
         * invalid so it is never sent. domain_name may be a plain string or an attribute map
         * resolved by getUrlAttr. Example: domain "d", module "m", token "t" and time 42 give
         * "d/m/t/42".
         */
        private String getUrl() {
            String token = DataChannel.getInstance().getAssist().getToken();
            if (TextUtils.isEmpty(token)) {
                isValid = false;
            }

            StringBuilder ret = new StringBuilder();
            Map<String, Object> table = (Map<String, Object>) mConf.getConf().get(CONFIG);
            Object obj = table.get(DOMAIN);
            String domainName = null;

            if (obj instanceof Map) {
                domainName = getUrlAttr((Map<String, Object>) obj);
            } else if (obj instanceof String) {
                domainName = (String) obj;
            }

            ret.append(domainName);
            ret.append(URL_SEPERATOR);
            ret.append(table.get(MODULE));
            ret.append(URL_SEPERATOR);
            ret.append(token).append(URL_SEPERATOR);
            ret.append(time);

            return ret.toString();
        }

        /**
         * With assign above 0, the assigned value for name is preferred and value is the fallback;
         * otherwise value is used directly.
         */
        private String getUrlAttr(Map<String, Object> table) {
            String value = null;
            boolean isAssign = ((int)table.get(ASSIGN)) > 0;
            String name = (String) table.get(NAME);
            if (isAssign) {
                value = (String) getAssignedValue(name);
                if (value == null) {
                    value = (String) table.get(VALUE);
                }
            } else {
                value = (String) table.get(VALUE);
            }

            return value;
        }

        /**
         * Each urlpack entry is an attribute map, and enable counts as on when absent. The JSON
         * key is the entry's name field, not its urlpack key. Example: an entry with name "v",
         * assign 0 and value 3 adds "v":3. A null fixed value is left out without invalidating the
         * block.
         */
        private String getBody() {
            JSONObject obj = new JSONObject();
            Map<String, Object> table = (Map<String, Object>) mConf.getConf().get(URLPACK);
            for (String key : table.keySet()) {
                Map<String, Object> attr = (Map<String, Object>) table.get(key);
                boolean isEnable = true;
                if (attr.containsKey(ENABLE)) {
                    isEnable = ((int)attr.get(ENABLE)) > 0;
                }
                if (!isEnable) {
                    continue;
                }
                boolean isAssign = ((int)attr.get(ASSIGN)) > 0;
                String name = (String) attr.get(NAME);
                Object value = null;
                if (isAssign) {
                    value = getAssignedValue(name);
                    if (value == null) {
                        isValid = false;
                    }
                } else {
                    value = attr.get(VALUE);
                }
                if (value != null) {
                    try {
                        obj.put(name, value);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
            return obj.toString();
        }
    }
}
