package com.daltedex.tark.serverlocating;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Replacement for the maker's server-locating library: picks the backend region from the
 * recorded one, else from the device's country (network, then locale), and answers its address.
 */
public class ServerLocator {

    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO", "CH");
    private static final List<String> AP_COUNTRIES = Arrays.asList("JP", "KR", "IN", "SG", "ID",
            "TH", "VN", "PH", "MY", "AU", "NZ", "TW", "HK");

    private static AbsServerLocatorAssist sAssist;

    public static void initialize(AbsServerLocatorAssist assist) {
        sAssist = assist;
    }

    /**
     * @throws IllegalStateException before initialize
     */
    public static String getServerAddress() {
        return ServerRegion.fromRegion(getServerRegion(true)).getServerAddress();
    }

    /**
     * The recorded region when useRecorded and one is recorded, else the located one.
     */
    public static int getServerRegion(boolean useRecorded) {
        Context context = requireContext();
        int recorded = Settings.getServerRegion(context);
        if (useRecorded && recorded != 0) {
            return recorded;
        }
        return locate(context).getRegion();
    }

    /**
     * Records the region in use, so that the device keeps its server.
     */
    public static void recordServerRegion(boolean useRecorded) {
        Settings.setServerRegion(requireContext(), getServerRegion(useRecorded));
    }

    private static Context requireContext() {
        if (sAssist == null || sAssist.getContext() == null) {
            throw new IllegalStateException("ServerLocator is not initialized");
        }
        return sAssist.getContext();
    }

    private static ServerRegion locate(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        country = country.toUpperCase(Locale.US);
        if ("CN".equals(country)) {
            return ServerRegion.CHINA;
        } else if (EU_COUNTRIES.contains(country)) {
            return ServerRegion.EU;
        } else if (AP_COUNTRIES.contains(country)) {
            return ServerRegion.AP;
        }
        return ServerRegion.GLOBAL;
    }
}
