package com.daltedex.noah.ararat;

import android.text.TextUtils;

/**
 * One feed of the data channel: its name, its config (stored under the name plus CONF_SUFFIX,
 * the feed's default until the server sends one), its request, the result being fetched and the
 * callbacks that tell how a fetch ended.
 */
public abstract class AraratData {

    public static final String CONF_SUFFIX = ".conf";

    public final String dataname;
    public final DataConf conf;
    public DataRequest request;
    public final Result result = new Result();
    public final VersionManager versionManager = new VersionManager();

    protected AraratData(String dataname) {
        this.dataname = dataname;
        // The config name is derived from the feed name, e.g. feed "presentation" keeps its config
        // under "presentation.conf".
        conf = new DataConf() {
            @Override
            protected String getConfDataname() {
                return AraratData.this.dataname + CONF_SUFFIX;
            }
        };
        // Routes the request's assigned values back to this feed, so a subclass's getAssignedValue
        // override takes effect.
        request = new DataRequest(conf) {
            @Override
            protected Object getAssignedValue(String name) {
                return AraratData.this.getAssignedValue(name);
            }
        };
    }

    /**
     * The feed's config (JSON with "config" and "urlpack") used until the server sends one.
     */
    public abstract String getDefaultConf();

    /**
     * Values of config entries marked "assign": "server" is the assist's server.
     */
    protected Object getAssignedValue(String name) {
        // Any other name yields null. This reads the channel's assist on every call, so
        // DataChannel must be initialized before it.
        return "server".equals(name) ? DataChannel.getInstance().getAssist().getServer() : null;
    }

    protected boolean checkFormat(String content) {
        // The default accepts any non-empty content; UpdateConfData narrows this to a valid JSON
        // object.
        return !TextUtils.isEmpty(content);
    }

    protected boolean checkData(String content) {
        return true;
    }

    public void onUpdate() {
    }

    public void onNoUpdate() {
    }

    public void onUpdateFailed() {
    }

    /**
     * Runs after every fetch; a feed that takes pushed data matches it here.
     */
    public void matchPushData() {
    }

    /**
     * The content of one fetch, appended piece by piece.
     */
    public class Result {
        /**
         * Every access is synchronized on the Result, so appends, clears and reads never
         * interleave.
         */
        private final StringBuilder mContent = new StringBuilder();

        public synchronized void clearResult() {
            mContent.setLength(0);
        }

        public synchronized void appendResult(String content) {
            mContent.append(content);
        }

        public synchronized String getCurrentResult() {
            return mContent.toString();
        }

        public boolean checkFormat() {
            return AraratData.this.checkFormat(getCurrentResult());
        }

        public boolean checkData() {
            return AraratData.this.checkData(getCurrentResult());
        }
    }

    /**
     * The copy of the feed's previous version that the database keeps while a new one is stored.
     */
    public class VersionManager {
        public void clearBackup() {
            // Deletes only the backup key; the current version stays.
            AraratDatabase.getInstance().removeBackup(dataname);
        }
    }
}
