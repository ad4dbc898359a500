package com.daltedex.business.base;

import android.text.TextUtils;

import com.daltedex.business.utils.JsonTools;
import com.daltedex.business.utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The product's account config: ad positions, backend domain and per-part switches, read from
 * the asset b_base_config.json that ships with the app.
 */
public class AccountConfig {

    /**
     * Name of the asset load() reads; the asset file must carry this exact name.
     */
    public static final String CONFIG_FILE = "b_base_config.json";

    private String pkg;
    private MaterialConfig material;
    private DavinciBean davinci;
    private InitBean init;
    private FirebaseBean firebase;
    private AppsflyerBean appsflyer;
    private UsageBean usage;

    /**
     * Reads the config from the app's assets; null when the file is missing or malformed.
     */
    public static AccountConfig load() {
        // A missing asset gives null rather than an exception; bbase then falls back to an empty
        // AccountConfig.
        if (!Utils.isFileExistsAssets(CONFIG_FILE)) {
            return null;
        }
        return JsonTools.fromJson(Utils.getFromAssets(CONFIG_FILE), AccountConfig.class);
    }

    /**
     * A position can be created only when it is configured with a type.
     */
    public static boolean isMaterialCanUse(MaterialBean bean) {
        // A position present in the JSON but with a null or empty "type" counts as unusable.
        return bean != null && !TextUtils.isEmpty(bean.getType());
    }

    public String getPkg() {
        return pkg;
    }

    public MaterialConfig getMaterial() {
        return material;
    }

    public DavinciBean getDavinci() {
        return davinci;
    }

    public InitBean getInit() {
        return init;
    }

    public FirebaseBean getFirebase() {
        return firebase;
    }

    public AppsflyerBean getAppsflyer() {
        return appsflyer;
    }

    public UsageBean getUsage() {
        return usage;
    }

    /**
     * Each position is null when its key is absent, and others is null rather than an empty list.
     */
    public static class MaterialConfig {
        private MaterialBean enter;
        private MaterialBean exit;
        private MaterialBean enterskip;
        private MaterialBean luckwind;
        private List<MaterialBean> others;

        public MaterialBean getEnter() {
            return enter;
        }

        public MaterialBean getExit() {
            return exit;
        }

        public MaterialBean getEnterskip() {
            return enterskip;
        }

        public MaterialBean getLuckwind() {
            return luckwind;
        }

        public List<MaterialBean> getOthers() {
            return others;
        }
    }

    /**
     * davinciId is 0 when "davinci_id" is absent; loadCount and bannerSize stay strings as read.
     */
    public static class MaterialBean {
        @SerializedName("davinci_id")
        private int davinciId;
        private String type;
        @SerializedName("load_count")
        private String loadCount;
        @SerializedName("banner_size")
        private String bannerSize;

        public int getDavinciId() {
            return davinciId;
        }

        public String getType() {
            return type;
        }

        public String getLoadCount() {
            return loadCount;
        }

        public String getBannerSize() {
            return bannerSize;
        }
    }

    public static class DavinciBean {
        private String domain;
        @SerializedName("sspstat_url")
        private String sspstatUrl;

        public String getDomain() {
            return domain;
        }

        /**
         * Points the SDK at another backend, e.g. a local one.
         */
        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getSspstatUrl() {
            return sspstatUrl;
        }
    }

    public static class InitBean {
        private boolean goblin;

        public boolean isGoblin() {
            return goblin;
        }
    }

    public static class FirebaseBean {
        @SerializedName("auto_subscribe")
        private boolean autoSubscribe;

        public boolean isAutoSubscribe() {
            return autoSubscribe;
        }
    }

    public static class AppsflyerBean {
        @SerializedName("dev_key")
        private String devKey;

        public String getDevKey() {
            return devKey;
        }
    }

    public static class UsageBean {
        private String usage_type;

        public String getUsage_type() {
            return usage_type;
        }
    }
}
