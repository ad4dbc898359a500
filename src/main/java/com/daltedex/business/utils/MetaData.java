package com.daltedex.business.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The application's manifest meta-data.
 */
public class MetaData {

    /**
     * Every meta-data entry as "key=value", joined with ";"; empty when there is none.
     */
    public static String getAllMetaDataString(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    // The separator goes only between entries, e.g. "a=1;b=true".
                    if (builder.length() > 0) {
                        builder.append(';');
                    }
                    // Any value type is written in its string form.
                    builder.append(key).append('=').append(metaData.get(key));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives empty text, the same as one without meta-data.
            return "";
        }
        return builder.toString();
    }
}
