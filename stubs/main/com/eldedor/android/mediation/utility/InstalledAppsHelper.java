package com.eldedor.android.mediation.utility;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashSet;

/**
 * Stand-in for the mediation SDK's list of installed apps.
 */
public class InstalledAppsHelper {

    /**
     * The package names of the apps visible to this one.
     */
    public static HashSet<String> getInstalledApps(Context context) {
        HashSet<String> apps = new HashSet<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            apps.add(info.packageName);
        }
        return apps;
    }
}
