package com.daltedex.business.func.switches;

import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The remote switches: a flat JSON object of named booleans that the backend serves for this app,
 * kept in the SDK's settings with its ETag, so that an unchanged config is answered with 304.
 */
public class SwitchesManagerImpl implements SwitchesManager {

    private static final String SERVER_API = "/muse/app/switches";
    private static final String KEY_SWITCHES = "bbase_remote_switches";
    private static final String KEY_ETAG = "bbase_remote_switches_etag";

    private static SwitchesManagerImpl sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * One worker thread, so fetches run one after another and never write the settings at the same
     * time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private SwitchesManagerImpl() {
    }

    /**
     * Calling again keeps the one instance and only hands it to bbase again.
     */
    public static synchronized void registerInstance() {
        if (sInstance == null) {
            sInstance = new SwitchesManagerImpl();
        }
        bbase.Ext.setSwitchesManager(sInstance);
    }

    @Override
    public void updateConfigFromNet() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        });
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Before the first successful fetch every key answers with its default.
        String switches = SharePreUtils.getInstance().getString(KEY_SWITCHES, null);
        if (TextUtils.isEmpty(switches)) {
            return defaultValue;
        }
        try {
            // Stored text that no longer parses, or a value that is not a boolean, also falls back
            // to the default.
            return new JSONObject(switches).optBoolean(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private void fetch() {
        SharePreUtils prefs = SharePreUtils.getInstance();
        try {
            HttpUrl url = HttpUrl.get("https://".concat(DavinciHelper.getDomain()).concat(SERVER_API)).newBuilder()
                    .addQueryParameter("pkg", bbase.app().getPackageName())
                    .addQueryParameter("app_v", String.valueOf(Utils.getVersionCode(bbase.app())))
                    .addQueryParameter("channel", bbase.getChannelCode())
                    .build();
            Request.Builder builder = new Request.Builder().url(url);
            String token = bbase.getToken();
            if (!TextUtils.isEmpty(token)) {
                builder.addHeader("Cookie", "auth_token=" + token);
            }
            String etag = prefs.getString(KEY_ETAG, null);
            // The ETag is sent only while the switches it belongs to are still stored, since a 304
            // leaves nothing else to read.
            if (etag != null && prefs.getString(KEY_SWITCHES, null) != null) {
                builder.addHeader("If-None-Match", etag);
            }
            try (Response response = mClient.newCall(builder.build()).execute()) {
                ResponseBody body = response.body();
                // A 304 and every error status end here and leave the stored switches as they are.
                if (response.code() != HttpURLConnection.HTTP_OK || body == null) {
                    bbase.log("switches not updated: " + response.code());
                    return;
                }
                String switches = body.string();
                // Parsed only so that malformed text throws here and is never stored over the last
                // good switches.
                new JSONObject(switches);
                prefs.putString(KEY_SWITCHES, switches);
                // Stored after the switches; an answer without an ETag stores null, and the next
                // fetch then sends no If-None-Match.
                prefs.putString(KEY_ETAG, response.header("ETag"));
            }
        } catch (Exception e) {
            // Network and parse failures are only printed; the stored switches stay.
            ThrowableExtension.printStackTrace(e);
        }
    }
}
