/*
 * Classifies a page class name into the name of one of this enum's constants. getPageType first
 * checks the tracer's registered map, then asks each constant in declaration order whether it
 * matches, and otherwise falls back to the caller's default. Only hades overrides match, using a
 * set filled once at class load from two string-array resources.
 */
package com.daltedex.business.func.apptracer;

import android.content.res.Resources;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Arrays;
import java.util.HashSet;

public enum PageType {
    activity,
    secondary_page,
    fragment,
    others,
    hades {
        @Override
        boolean match(String fullName) {
            return mHadesPageList != null && mHadesPageList.contains(fullName);
        }
    },
    count,
    all_duration;

    /**
     * The default never matches, so in the getPageType loop only hades can be picked.
     */
    boolean match(String fullName) {
        return false;
    }

    private static HashSet<String> mHadesPageList = new HashSet<>();

    static {
        // Each resource is read in its own try, so a missing first array is logged and the second
        // is still loaded.
        try {
            mHadesPageList.addAll(Arrays.asList(bbase.app().getResources().getStringArray(R.array.filter_page)));
        } catch (Resources.NotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            mHadesPageList.addAll(Arrays.asList(bbase.app().getResources().getStringArray(R.array.hades_activity_list)));
        } catch (Resources.NotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static String getPageType(final String fullName, final PageType defaultType) {
        // Registered entries take precedence over matching; the cast requires bbase.tracer() to be
        // an AppTracerImpl.
        PageType registeredType = ((AppTracerImpl) bbase.tracer()).getRegisterPageTypeMap().get(fullName);
        if (registeredType != null) {
            return registeredType.name();
        }
        for (PageType type : PageType.values()) {
            if (type.match(fullName)) {
                return type.name();
            }
        }
        // defaultType must be non-null here, or name() throws.
        return defaultType.name();
    }
}
