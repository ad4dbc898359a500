package com.pelvalix.dimmer.nightfilter.nightmode.shortcut;

/**
 * Manufacturer checks are case-insensitive substring matches, so any manufacturer string
 * containing the brand name matches.
 */
public class BrandChecker {

    public static boolean isHuawei() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    public static boolean isOppo() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("oppo");
    }

    public static boolean isXiaomi() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("xiaomi");
    }

    public static boolean isHtc() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("htc");
    }

}
