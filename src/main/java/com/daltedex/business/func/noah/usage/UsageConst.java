/*
 * Holds the event keys that UsageDataCollector and other callers pass to the recorders, almost all
 * built as the prefix "/B/" plus a name, so RATE_SHOW is "/B/RATE_SHOW". The constants are
 * compile-time strings with no state; the one method, BASE_EXT, builds a package-based suffix at
 * call time from the running app.
 */
package com.daltedex.business.func.noah.usage;

import com.daltedex.business.bbase;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class UsageConst {

    /**
     * Changing this prefix renames every key below except PRIVACY_POLICY_DIALOG, and also the
     * "/B/TEST" and "/B/AD_..." names that UsageDataCollector builds from it.
     */
    public static final String BASE_USAGE = "/B/";

    public static final String SEND_DATA_STATE = BASE_USAGE + "SEND_DATA_STATE";

    /**
     * UsageDataCollector.openActiveRecord sends this key at most once per calendar day.
     */
    public static final String USER_ACTIVE = BASE_USAGE + "USER_ACTIVE";

    public static final String NEW_USER = BASE_USAGE + "NEW_USER";

    public static final String RATE_SHOW = BASE_USAGE + "RATE_SHOW";

    public static final String RATE_CLOSE = BASE_USAGE + "RATE_CLOSE";

    public static final String RATE_RATE = BASE_USAGE + "RATE_RATE";

    public static final String RATE_LATER = BASE_USAGE + "RATE_LATER";

    /**
     * One key per star index 1 to 5; the digit is part of the key string, not a recorded value.
     */
    public static final String RATE_STAR_CLICK_1 = BASE_USAGE + "RATE_STAR_CLICK_1";
    public static final String RATE_STAR_CLICK_2 = BASE_USAGE + "RATE_STAR_CLICK_2";
    public static final String RATE_STAR_CLICK_3 = BASE_USAGE + "RATE_STAR_CLICK_3";
    public static final String RATE_STAR_CLICK_4 = BASE_USAGE + "RATE_STAR_CLICK_4";
    public static final String RATE_STAR_CLICK_5 = BASE_USAGE + "RATE_STAR_CLICK_5";

    public static final String BALLOON_SHOW = BASE_USAGE + "BALLOON_SHOW";

    public static final String BALLOON_CLICK = BASE_USAGE + "BALLOON_CLICK";

    /**
     * The string ends in "FP_INTERCEPT_NOTI", shorter than the constant name, so matching on the
     * recorded text must use that form.
     */
    public static final String FP_INTERCEPT_NOTIFICATION = BASE_USAGE + "FP_INTERCEPT_NOTI";

    public static final String EXIT_AD_SHOW = BASE_USAGE + "EXIT_AD_SHOW";

    public static final String EXIT_AD_CLICK = BASE_USAGE + "EXIT_AD_CLICK";

    public static final String ACTIVATE_FINISH = BASE_USAGE + "ACTIVATE_FINISH";

    public static final String ACTIVATE_REQUEST = BASE_USAGE + "ACTIVATE_REQUEST";

    public static final String ACTIVATE_TOKEN_INVALID = BASE_USAGE + "ACTIVATE_TOKEN_INVALID";

    /**
     * ACTIVE_FAIL_S and ACTIVE_FAIL_T differ only in their last letter; the keys are used as they
     * stand.
     */
    public static final String ACTIVE_FAIL_S = BASE_USAGE + "ACTIVE_FAIL_S";

    public static final String ACTIVE_FAIL_T = BASE_USAGE + "ACTIVE_FAIL_T";

    public static final String TOKEN_EQUAL_BEFORE_ACTIVATOR_SUCCESS = BASE_USAGE + "TOKEN_EQUAL_BEFORE_ACTIVATOR_SUCCESS";

    public static final String TOKEN_EQUAL_WHEN_UPGRADE = BASE_USAGE + "TOKEN_EQUAL_WHEN_UPGRADE";

    /**
     * Unlike the others this key carries no "/B/" prefix, so its value is just
     * "PRIVACY_POLICY_DIALOG".
     */
    public static final String PRIVACY_POLICY_DIALOG = "PRIVACY_POLICY_DIALOG";

    public static final String FEEDS_SHOWN = BASE_USAGE + "FEEDS_SHOWN";

    public static final String FEEDS_EXIT = BASE_USAGE + "FEEDS_EXIT";

    public static final String FEEDS_DATA_SHOWN = BASE_USAGE + "FEEDS_DATA_SHOWN";

    /**
     * The upgrade keys use lower-case names after the prefix, e.g. "/B/upgrade_request"; the
     * recorded text is case-sensitive, so keep the case when matching.
     */
    public static final String UPGRADE_REQUEST = BASE_USAGE + "upgrade_request";
    public static final String UPGRADE_RESPONSE = BASE_USAGE + "upgrade_response";
    public static final String UPGRADE_POPUP_SHOW = BASE_USAGE + "upgrade_popup_show";
    public static final String UPGRADE_POPUP_CONFIRM = BASE_USAGE + "upgrade_popup_confirm";
    public static final String UPGRADE_POPUP_CLOSE = BASE_USAGE + "upgrade_popup_close";

    /**
     * Request, success and fail keys share one stem and differ only by suffix.
     */
    public static final String SWITCHES_CONFIG_REQUEST = BASE_USAGE + "SWITCHES_CONFIG_REQUEST";
    public static final String SWITCHES_CONFIG_REQUEST_SUCCESS = BASE_USAGE + "SWITCHES_CONFIG_REQUEST_SUCCESS";
    public static final String SWITCHES_CONFIG_REQUEST_FAIL = BASE_USAGE + "SWITCHES_CONFIG_REQUEST_FAIL";

    /**
     * The pm_guide keys are lower-case like the upgrade keys: one show key, per-button click keys,
     * out open and close keys, and an all-complete key.
     */
    public static final String PM_GUIDE_SHOW = BASE_USAGE + "pm_guide_show";

    public static final String PM_GUIDE_AUTO_START_CLICK = BASE_USAGE + "pm_guide_auto_start_click";
    public static final String PM_GUIDE_PROTECT_CLICK = BASE_USAGE + "pm_guide_protect_click";
    public static final String PM_GUIDE_OVERLAY_CLICK = BASE_USAGE + "pm_guide_overlay_click";
    public static final String PM_GUIDE_APP_USAGE_CLICK = BASE_USAGE + "pm_guide_app_usage_click";
    public static final String PM_GUIDE_CLOSE_CLICK = BASE_USAGE + "pm_guide_close_click";
    public static final String PM_GUIDE_OUT_OPEN = BASE_USAGE + "pm_guide_out_open";
    public static final String PM_GUIDE_OUT_CLOSE = BASE_USAGE + "pm_guide_out_close";

    public static final String PM_GUIDE_ALL_COMPLETE = BASE_USAGE + "pm_guide_all_complete";

    public static final String ENTER_SKIP_CLICK_SKIP = BASE_USAGE + "ENTER_SKIP_CLICK_SKIP";

    public static final String FP_OPEN_PLAY = BASE_USAGE + "FP_OPEN_PLAY";

    public static final String FP_SHOW_URL = BASE_USAGE + "FP_SHOW_URL";

    public static final String FP_SHOW_APP_FAMILY = BASE_USAGE + "FP_SHOW_APP_FAMILY";

    public static final String FP_SHOW_FEEDS = BASE_USAGE + "FP_SHOW_FEEDS";

    public static final String FP_SHOW_APP_WALL = BASE_USAGE + "FP_SHOW_APP_WALL";

    public static final String APP_EXIT = BASE_USAGE + "APP_EXIT";

    public static final String INSTALLED_MATRIX_APP = BASE_USAGE + "INSTALLED_MATRIX_APP";

    public static final String HADES_PRIORITY_HIGH = BASE_USAGE + "HADES_PRIORITY_HIGH";
    public static final String HADES_PRIORITY_LOW = BASE_USAGE + "HADES_PRIORITY_LOW";

    public static final String MATERIAL_REQUEST_TIME = BASE_USAGE + "material_request_time";
    public static final String MATERIAL_SPLASH_TIME = BASE_USAGE + "material_splash_time";

    public static final String FEEDS_CARD_LOAD = BASE_USAGE + "FEEDS_CARD_LOAD";
    public static final String FEEDS_CARD_CLICK = BASE_USAGE + "FEEDS_CARD_CLICK";

    public static final String FEEDS_AD_SHOW = BASE_USAGE + "FEEDS_AD_SHOW";
    public static final String FEEDS_AD_CLICK = BASE_USAGE + "FEEDS_AD_CLICK";

    public static final String FEEDS_EXIT_AD_SHOW = BASE_USAGE + "FEEDS_EXIT_AD_SHOW";
    public static final String FEEDS_EXIT_AD_CLICK = BASE_USAGE + "FEEDS_EXIT_AD_CLICK";

    public static final String FEEDS_FIRST_AD_SHOW = BASE_USAGE + "FEEDS_FIRST_AD_SHOW";
    public static final String FEEDS_FIRST_AD_CLICK = BASE_USAGE + "FEEDS_FIRST_AD_CLICK";

    public static final String DL_OPEN_HANDLER = BASE_USAGE + "dl_open_handler";
    public static final String DL_OPEN_FAILED = BASE_USAGE + "dl_open_failed";
    public static final String DL_OPEN_SUCCESS = BASE_USAGE + "dl_open_success";

    public static final String INSTALL_APP = BASE_USAGE + "INSTALL_APP";

    /**
     * The Firebase request keys follow the same request, success and fail pattern as the switches
     * config keys.
     */
    public static final String FIREBASE_API_REQUEST = BASE_USAGE + "FIREBASE_API_REQUEST";
    public static final String FIREBASE_API_REQUEST_SUCCESS = BASE_USAGE + "FIREBASE_API_REQUEST_SUCCESS";
    public static final String FIREBASE_API_REQUEST_FAIL = BASE_USAGE + "FIREBASE_API_REQUEST_FAIL";

    public static final String FIREBASE_NOTIFICATION_SHOW_FOREGROUND = BASE_USAGE + "FIREBASE_NOTIFICATION_SHOW_FOREGROUND";
    public static final String FIREBASE_NOTIFICATION_CLICK = BASE_USAGE + "FIREBASE_NOTIFICATION_CLICK";

    /**
     * Returns "_" followed by the package name with dots turned into underscores, so
     * "com.example.app" gives "_com_example_app"; if reading the package name throws, the
     * exception is printed and the bare "_" comes back. It is a method despite its constant-style
     * name and is computed on every call.
     */
    public static final String BASE_EXT() {
        String ext = "_";

        try {
            // The append happens only after replace returns, so a failure leaves ext as "_" with
            // nothing partial added.
            ext += bbase.app().getPackageName().replace(".", "_");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return ext;
    }
}
