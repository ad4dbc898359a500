package com.daltedex.presentation.service.feature;

import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;

import org.xmlpull.v1.XmlPullParser;

/**
 * A feature about a promoted app: its package ("packageName") and the version it must be above
 * ("packageOldVersion", 0 when absent).
 */
public abstract class AppPromoteFeature extends PresentFeature {

    public String packageName;
    public int packageOldVersion;

    public AppPromoteFeature(XmlPullParser parser) {
        super(parser);
        packageName = parser.getAttributeValue(null, "packageName");
        if (packageName == null) {
            throw new IllegalArgumentException("packageName");
        }
        String oldVersion = parser.getAttributeValue(null, "packageOldVersion");
        packageOldVersion = oldVersion == null ? 0 : Integer.parseInt(oldVersion);
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(getClass().getSimpleName(), "packageName: " + packageName + ", packageOldVersion: " + packageOldVersion);
        }
    }
}
