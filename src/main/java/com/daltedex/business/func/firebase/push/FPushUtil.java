package com.daltedex.business.func.firebase.push;

/**
 * Push notification settings: the small icon that the host set (0: none set).
 */
public class FPushUtil {

    /**
     * Static, so one icon serves the whole process and the last write wins.
     */
    public static int icon;
}
