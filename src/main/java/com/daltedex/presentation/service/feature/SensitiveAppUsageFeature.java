/*
 * Extends the app promotion check so it matches only while the target package is installed at a
 * version newer than the stored old version and the current host app's package name fully matches
 * one of the configured regular expressions.
 */
package com.daltedex.presentation.service.feature;

import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.daltedex.presentation.service.PresentationSystem;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xmlpull.v1.XmlPullParser;

public class SensitiveAppUsageFeature extends AppPromoteFeature {
    private final static String SEPERATOR = ";";

    public String[] sensitivePackageNames;

    public SensitiveAppUsageFeature(XmlPullParser parser) {
        super(parser);
        String attrTemp = parser.getAttributeValue(null, "app");
        if (attrTemp == null)
            throw new IllegalArgumentException("app");
        // Each semicolon-separated entry is used as a regular expression; a missing "app"
        // attribute aborts construction.
        sensitivePackageNames = attrTemp.split(SEPERATOR);
    }

    @Override
    public boolean matchSpecial(String dateTime) {

        PackageInfo packageInfo = PresentationSystem.getInstance().getPackageInfo(packageName);
        if (packageInfo == null) {
            return false;
        } else {
            if (packageInfo.versionCode <= packageOldVersion) {
                return false;
            }
        }

        String currentPackageName = null;
        try {
            // On RemoteException the name stays null, and the empty check below returns false.
            currentPackageName = PresentationSystem.getInstance().getNativeAppInfo().getHostPackageName();
        } catch (RemoteException e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (TextUtils.isEmpty(currentPackageName))
            return false;

        for (String name : sensitivePackageNames) {
            try {
                // Pattern.matches needs the whole name to match, so "com.foo.*" matches
                // "com.foo.bar" but "com.foo" does not; an invalid pattern is skipped.
                if (Pattern.matches(name, currentPackageName))
                    return true;
            } catch (PatternSyntaxException e) {
            }
        }
        return false;
    }
}
