package com.daltedex.presentation.service.feature;

import org.xmlpull.v1.XmlPullParser;

/**
 * A condition on when a toast is shown, built from its XML element (attribute "id").
 */
public abstract class PresentFeature {

    public String featureId;

    public PresentFeature(XmlPullParser parser) {
        featureId = parser.getAttributeValue(null, "id");
    }

    protected abstract void dumpSpecial();

    protected abstract boolean matchSpecial(String dateTime);

    /**
     * Whether the feature holds now; dateTime is the local time as "yyyy-MM-dd HH:mm".
     */
    public boolean match(String dateTime) {
        return matchSpecial(dateTime);
    }
}
