/*
 * Chooses a server region and derives server, campaign and picture addresses from it; it also
 * checks for network and for two named service packages. getServerRegion resolves the region once
 * and caches it: first from the MCC in the network operator string, then from the resource locale,
 * and finally defaulting to US. The MCC and locale tables are sorted in a static block, so the
 * binary searches in the region lookups are valid. getServerAddress and getHttpPort split a
 * region's address string at ':' into host and port. The campaign and picture lookups map the
 * region int to a ServerRegion constant.
 */
package com.daltedex.colibrow.sharekits.daltedex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.daltedex.colibrow.sharekits.R;
import com.daltedex.colibrow.sharekits.httputils.HttpCmd;

import java.util.Arrays;
import java.util.Locale;

public class Utils {

    private static final String GOOGLE_SERVICE_FRAMEWORK_GSF_PKG_NAME = "com.google.android.gsf";
    private static final String GOOGLE_SERVICE_FRAMEWORK_GMS_PKG_NAME = "com.google.android.gms";

    /**
     * These are compared as strings with the first three characters of the operator string. Only
     * those placed in MCC_EU, MCC_AP or MCC_CHINA change the result; any other value leads to US.
     */
    public static final String MCC_GB = "234";
    public static final String MCC_GB_235 = "235";
    public static final String MCC_SE = "240";
    public static final String MCC_IT = "222";
    public static final String MCC_FI = "244";
    public static final String MCC_ES = "214";
    public static final String MCC_DE = "262";
    public static final String MCC_FR = "208";
    public static final String MCC_RU = "250";
    public static final String MCC_NL = "204";
    public static final String MCC_PL = "260";
    public static final String MCC_PT = "268";
    public static final String MCC_RO = "226";
    public static final String MCC_UA = "255";
    public static final String MCC_BY = "257";
    public static final String MCC_CHINA = "460";
    public static final String MCC_US_PATTERN = "(31[0-6]).*";
    public static final String MCC_AT = "232";
    public static final String MCC_CZ = "230";
    public static final String MCC_IN = "404";
    public static final String MCC_IN_405 = "405";
    public static final String MCC_IE = "272";
    public static final String MCC_BG = "284";
    public static final String MCC_DK = "238";
    public static final String MCC_LT = "246";
    public static final String MCC_LV = "247";
    public static final String MCC_LU = "270";
    public static final String MCC_CY = "280";
    public static final String MCC_HR = "219";
    public static final String MCC_SK = "231";
    public static final String MCC_SI = "293";
    public static final String MCC_BE = "206";
    public static final String MCC_EE = "248";
    public static final String MCC_HU = "216";
    public static final String MCC_MT = "278";
    public static final String MCC_GR = "202";
    public static final String MCC_TL = "514";
    public static final String MCC_MY = "502";
    public static final String MCC_VN = "452";
    public static final String MCC_LA = "457";
    public static final String MCC_KH = "456";
    public static final String MCC_BN = "528";
    public static final String MCC_PH = "515";
    public static final String MCC_SG = "525";
    public static final String MCC_TW = "466";
    public static final String MCC_TH = "520";
    public static final String MCC_ID = "510";
    public static final String MCC_MM = "414";
    /**
     * The order written here does not matter, because the static block sorts this array in place
     * before any search.
     */
    public static final String[] MCC_EU = {MCC_AT, MCC_BE, MCC_BG, MCC_CY, MCC_HR, MCC_CZ,
                                    MCC_DK, MCC_EE, MCC_FI, MCC_FR, MCC_DE,
                                    MCC_GR, MCC_HU, MCC_IE, MCC_IT, MCC_LV,
                                    MCC_LT, MCC_LU, MCC_MT, MCC_NL, MCC_PL,
                                    MCC_PT, MCC_RO, MCC_SK, MCC_SI, MCC_ES,
                                    MCC_SE, MCC_GB, MCC_GB_235, MCC_RU, MCC_BY,
                                    MCC_UA};

    public static final String[] MCC_AP = {MCC_VN, MCC_LA, MCC_KH, MCC_TH, MCC_MM,
                                    MCC_MY, MCC_SG, MCC_ID, MCC_BN, MCC_PH,
                                    MCC_TL, MCC_IN, MCC_IN_405, MCC_TW};

    public static final int MCC_LENGTH = 3;

    public static final int MNC_MAX_LENGTH = 3;
    public static final int MNC_MIN_LENGTH = 2;
    /**
     * An operator string is accepted only at 5 or 6 characters: 3 for the MCC plus 2 or 3 for the
     * rest.
     */
    public static final int MNC_NETWORK_MAX_LENGTH = MCC_LENGTH+MNC_MAX_LENGTH;
    public static final int MNC_NETWORK_MIN_LENGTH = MCC_LENGTH+MNC_MIN_LENGTH;
    /**
     * Digits only, at least two of them, with a non-zero first digit.
     */
    public static final String MNC_NETWORK_PATTERN = "[1-9][0-9]+";


    /**
     * Locale.CHINA prints as zh_CN, so this becomes zh-CN; it is compared ignoring case.
     */
    public static final String LOCALE_CHINA = Locale.CHINA.toString().replace("_", "-");
    public static final String LOCALE_US = Locale.US.toString().replace("_", "-");
    public static final String LOCALE_DE_AT = "de-at";
    public static final String LOCALE_FR_BE = "fr-be";
    public static final String LOCALE_NL_BE = "nl-be";
    public static final String LOCALE_BG_BG = "bg-bg";
    public static final String LOCALE_EL_CY = "el-cy";
    public static final String LOCALE_HR_HR = "hr-hr";
    public static final String LOCALE_CS_CZ = "cs-cz";
    public static final String LOCALE_DA_DK = "da-dk";
    public static final String LOCALE_ET_EE = "et-ee";
    public static final String LOCALE_FI_FI = "fi-fi";
    public static final String LOCALE_FR_FR = "fr-fr";
    public static final String LOCALE_DE_DE = "de-de";
    public static final String LOCALE_EL_GR = "el-gr";
    public static final String LOCALE_HU_HU = "hu-hu";
    public static final String LOCALE_EN_IE = "en-ie";
    public static final String LOCALE_GA_IE = "ga-ie";
    public static final String LOCALE_IT_IT = "it-it";
    public static final String LOCALE_LV_LV = "lv-lv";
    public static final String LOCALE_LT_LT = "lt-lt";
    public static final String LOCALE_FR_LU = "fr-lu";
    public static final String LOCALE_DE_LU = "de-lu";
    public static final String LOCALE_EN_MT = "en-mt";
    public static final String LOCALE_MT_MT = "mt-mt";
    public static final String LOCALE_NL_NL = "nl-nl";
    public static final String LOCALE_PL_PL = "pl-pl";
    public static final String LOCALE_PT_PT = "pt-pt";
    public static final String LOCALE_RO_RO = "ro-ro";
    public static final String LOCALE_SK_SK = "sk-sk";
    public static final String LOCALE_SL_SI = "sl-si";
    public static final String LOCALE_CA_ES = "ca-es";
    public static final String LOCALE_ES_ES = "es-es";
    /**
     * es-us is in neither LOCALE_EU nor LOCALE_AP, so it resolves to US through the fallback
     * branch.
     */
    public static final String LOCALE_ES_US = "es-us";
    public static final String LOCALE_SV_SE = "sv-se";
    public static final String LOCALE_EN_GB = "en-gb";
    public static final String LOCALE_RU_RU = "ru-ru";
    public static final String LOCALE_BE_BY = "be-by";
    public static final String LOCALE_UK_UA = "uk-ua";
    public static final String LOCALE_VI_VN = "vi-vn";
    public static final String LOCALE_LO_LA = "lo-la";
    public static final String LOCALE_KM_KH = "km-kh";
    public static final String LOCALE_TH_TH = "th-th";
    public static final String LOCALE_MY_MM = "my-mm";
    public static final String LOCALE_MS_MY = "ms-my";
    public static final String LOCALE_EN_SG = "en-sg";
    public static final String LOCALE_ZH_SG = "zh-sg";
    public static final String LOCALE_IN_ID = "in-id";
    public static final String LOCALE_MS_BN = "ms-bn";
    public static final String LOCALE_EN_PH = "en-ph";
    public static final String LOCALE_EN_IN = "en-in";
    public static final String LOCALE_HI_IN = "hi-in";
    public static final String LOCALE_ZH_TW = "zh-tw";
    /**
     * Every entry is lowercase because getServerRegionByLocale lowercases the device value before
     * the case-sensitive binary search.
     */
    public static final String[] LOCALE_EU = {LOCALE_DE_AT, LOCALE_FR_BE, LOCALE_NL_BE, LOCALE_BG_BG, LOCALE_EL_CY,  LOCALE_HR_HR,
            LOCALE_CS_CZ, LOCALE_DA_DK, LOCALE_ET_EE, LOCALE_FI_FI, LOCALE_FR_FR, LOCALE_DE_DE, LOCALE_EL_GR, LOCALE_HU_HU, LOCALE_EN_IE,
            LOCALE_GA_IE, LOCALE_IT_IT, LOCALE_LV_LV, LOCALE_LT_LT, LOCALE_FR_LU, LOCALE_DE_LU, LOCALE_EN_MT, LOCALE_MT_MT,
            LOCALE_NL_NL, LOCALE_PL_PL, LOCALE_PT_PT, LOCALE_RO_RO, LOCALE_SK_SK, LOCALE_SL_SI, LOCALE_CA_ES, LOCALE_ES_ES, LOCALE_SV_SE,
            LOCALE_EN_GB, LOCALE_RU_RU, LOCALE_BE_BY, LOCALE_UK_UA};
    public static final String[] LOCALE_AP = {LOCALE_VI_VN, LOCALE_LO_LA, LOCALE_KM_KH, LOCALE_TH_TH, LOCALE_MY_MM, LOCALE_MS_MY, LOCALE_EN_SG,
            LOCALE_ZH_SG, LOCALE_IN_ID, LOCALE_MS_BN, LOCALE_EN_PH, LOCALE_EN_IN, LOCALE_HI_IN, LOCALE_ZH_TW};

    /**
     * These are region codes; 0 in mServerRegion means the region is not yet resolved.
     */
    private static final int SERVER_REGION_US = 1;
    private static final int SERVER_REGION_CH = 2;
    private static final int SERVER_REGION_EU = 3;
    private static final int SERVER_REGION_AP = 4;

    /**
     * Cached result of getServerRegion. Once it is non-zero it is never recomputed, so later SIM
     * or locale changes do not affect it while the class stays loaded.
     */
    private static int mServerRegion = 0;
    static {
        // Arrays.binarySearch gives undefined results on unsorted input. Sorting here, before any
        // lookup can run, keeps the region searches correct. The public arrays are reordered in
        // place.
        Arrays.sort(MCC_EU);
        Arrays.sort(MCC_AP);
        Arrays.sort(LOCALE_EU);
        Arrays.sort(LOCALE_AP);
    }

    public static int getServerRegion(Context context) {
        // Each step runs only while the region is still 0, so the operator result takes priority
        // over the locale, and US is the last fallback.
        if (mServerRegion == 0) {
            mServerRegion = getServerRegionByMnc(context);
        }

        if (mServerRegion == 0) {
            // getLocale yields at least "-" whenever resources exist, so this step returns 0 only
            // when resources is null.
            mServerRegion = getServerRegionByLocale(context);
        }

        if (mServerRegion == 0) {
            mServerRegion = SERVER_REGION_US;
        }

        return mServerRegion;
    }

    /**
     * For example, "23415" passes the pattern and length checks, and its MCC "234" is in MCC_EU,
     * giving EU; "46001" gives CH. A valid string whose MCC is in no table gives US. An empty,
     * non-numeric, leading-zero or wrong-length string returns 0, so the locale step runs.
     */
    private static int getServerRegionByMnc(Context context) {
        int serverRegion = 0;
        String mnc_network = getMncNetwork(context);
        if (!TextUtils.isEmpty(mnc_network) && mnc_network.matches(MNC_NETWORK_PATTERN)
                && mnc_network.length() >= MNC_NETWORK_MIN_LENGTH && mnc_network.length() <= MNC_NETWORK_MAX_LENGTH) {
            String mcc = mnc_network.substring(0, MCC_LENGTH);
            if (MCC_CHINA.equals(mcc)) {
                serverRegion = SERVER_REGION_CH;
            } else if (Arrays.binarySearch(MCC_EU, mcc) >= 0) {
                serverRegion = SERVER_REGION_EU;
            } else if (Arrays.binarySearch(MCC_AP, mcc) >= 0) {
                serverRegion = SERVER_REGION_AP;
            } else {
                serverRegion = SERVER_REGION_US;
            }
        }
        return serverRegion;
    }

    /**
     * de-at is found in the EU table and gives EU, while en-us matches no table and gives US. Only
     * an empty locale returns 0.
     */
    private static int getServerRegionByLocale(Context context) {
        int serverRegion = 0;
        String locale = getLocale(context).toLowerCase();
        if (!TextUtils.isEmpty(locale)) {
            if (LOCALE_CHINA.equalsIgnoreCase(locale)) {
                serverRegion = SERVER_REGION_CH;
            } else if (Arrays.binarySearch(LOCALE_EU, locale) >= 0) {
                serverRegion = SERVER_REGION_EU;
            } else if (Arrays.binarySearch(LOCALE_AP, locale) >= 0) {
                serverRegion = SERVER_REGION_AP;
            } else {
                serverRegion = SERVER_REGION_US;
            }
        }
        return serverRegion;
    }

    public static String getMncNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when the telephony service is unavailable; getNetworkOperator
        // itself can also return an empty string when no operator is registered.
        return telephonyManager != null ? telephonyManager.getNetworkOperator() : "";
    }

    /**
     * A null context gives an empty string. Region 0, US and any unknown value all fall into the
     * US string resource.
     */
    public static String getDaltedexServerAddress(Context context, int serverRegion) {
        String serverAddress = "";
        if (context != null) {
            if (serverRegion == SERVER_REGION_CH) {
                serverAddress = context.getString(R.string.dummy_daltedex_server_url);
            } else if (serverRegion == SERVER_REGION_EU) {
                serverAddress = context.getString(R.string.dummy_ime_server_url_eu_http);
            } else if (serverRegion == SERVER_REGION_AP) {
                serverAddress = context.getString(R.string.dummy_ime_server_url_ap_http);
            } else {
                serverAddress = context.getString(R.string.dummy_ime_server_url_usa_http);
            }
        }
        return serverAddress;
    }

    public static String getServerAddress(Context context) {
        return getDaltedexServerAddress(context, getServerRegion(context));
    }

    /**
     * Keeps the part before the first ':' and appends the region-specific prefix from httpCmd, so
     * a value like name:8080 contributes name. An address without ':' is used whole.
     */
    public static String getServerAddress(Context context, HttpCmd httpCmd) {
        final int serverRegion = getServerRegion(context);
        String serverAddress = getDaltedexServerAddress(context, serverRegion);
        String dstIp = serverAddress.split(":")[0];
        String path = httpCmd.getPrefix(serverRegion);
        return dstIp + path;
    }

    public static int getHttpPort(Context context) {
        String address = getDaltedexServerAddress(context, getServerRegion(context));
        String[] ip_port = address.split(":");
        // The port is the text after the last ':', or 80 when there is none. A non-numeric tail
        // makes Integer.parseInt throw NumberFormatException. An empty address, as from a null
        // context, splits into one element and yields 80.
        return ip_port.length > 1 ? Integer.parseInt(ip_port[ip_port.length - 1]) : 80;
    }

    public static boolean hasGoogleSeviceFramework(Context context) {
        PackageManager pm = context.getPackageManager();
        // getPackageInfo throws when a package is absent. A missing GMS package therefore returns
        // false before GSF is checked; a missing GSF package keeps the GMS result.
        PackageInfo gmsInfo = null;
        try {
            gmsInfo = pm.getPackageInfo(GOOGLE_SERVICE_FRAMEWORK_GMS_PKG_NAME, PackageManager.GET_SERVICES);
            PackageInfo gsfInfo = pm.getPackageInfo(GOOGLE_SERVICE_FRAMEWORK_GSF_PKG_NAME, PackageManager.GET_SERVICES);
            return gmsInfo != null || gsfInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return gmsInfo != null;
        }
    }

    public static String getLocale(Context context) {
        Resources resources = context.getResources();
        if (resources == null) {
            return "";
        }
        Locale locale = resources.getConfiguration().locale;
        // An empty country leaves a trailing dash, for example en-. The value is lowercased to
        // match the locale tables.
        String ret = locale.getLanguage() + "-" + locale.getCountry();
        return ret.toLowerCase();
    }

    public static String getCampaignServerAddress(Context context, int serverRegion) {
        ServerRegion server = convertServerRegion(serverRegion);
        String address = server.getCampaignAddress(context);
        if (!TextUtils.isEmpty(address)) {
            address = "https://" + address;
        }
        return address;
    }

    /**
     * A linear scan matches the ServerRegion constants by their region int; with no match it
     * returns UNKNOWN.
     */
    public static ServerRegion convertServerRegion(int serverRegionValue) {
        for (ServerRegion region : ServerRegion.values()) {
            if (region.getRegion() == serverRegionValue) {
                return region;
            }
        }
        return ServerRegion.UNKNOWN;
    }

    /**
     * Applies the same prefix rule as getCampaignServerAddress, but to the CDN address.
     */
    public static String getPicAddress(Context context, int serverRegion) {
        ServerRegion server = convertServerRegion(serverRegion);
        String address = server.getImeDefaultCdnServerAddress(context);
        if (!TextUtils.isEmpty(address)) {
            address = "https://" + address;
        }
        return address;
    }

    /**
     * Any exception while fetching the service or its active network returns false; a null manager
     * counts here, since the call on it then throws. No active network, or one that is not
     * connected, also gives false.
     */
    private static  boolean doHasNetwork(Context context) {
        ConnectivityManager cm;
        NetworkInfo ni;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ni = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return false;
        }
        return ni != null && ni.isConnected();
    }

    public static boolean hasNetwork(Context context) {
        return doHasNetwork(context);
    }

}
