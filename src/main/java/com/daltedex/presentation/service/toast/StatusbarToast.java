package com.daltedex.presentation.service.toast;

import android.os.Parcel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A toast shown as a status-bar notification: attributes "display" (title), "description",
 * "image" (a file path), "showLogo" and "canClose" (true unless "false").
 */
public class StatusbarToast extends PresentToast {

    public boolean showLogo;
    private String mDisplay;
    private String mDescription;
    private String mImagePath;
    private boolean mCanClose;

    public StatusbarToast(XmlPullParser parser) {
        super(parser);
        mDisplay = parser.getAttributeValue(null, "display");
        mDescription = parser.getAttributeValue(null, "description");
        mImagePath = parser.getAttributeValue(null, "image");
        showLogo = "true".equals(parser.getAttributeValue(null, "showLogo"));
        mCanClose = !"false".equals(parser.getAttributeValue(null, "canClose"));
    }

    public String getDisplay() {
        return mDisplay;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public boolean canShowClose() {
        return mCanClose;
    }

    @Override
    protected void readFromParcelSpecial(Parcel in) {
        mDisplay = in.readString();
        mDescription = in.readString();
        mImagePath = in.readString();
        showLogo = in.readInt() != 0;
        mCanClose = in.readInt() != 0;
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeString(mDisplay);
        dest.writeString(mDescription);
        dest.writeString(mImagePath);
        dest.writeInt(showLogo ? 1 : 0);
        dest.writeInt(mCanClose ? 1 : 0);
    }

    @Override
    protected void onShown() {
    }

    @Override
    protected void onClicked() {
    }

    @Override
    protected void onCleared() {
    }

    @Override
    protected void onForbidden() {
    }

    @Override
    protected void dumpSpecial() {
    }

    @Override
    public void postParse(XmlPullParser parser) throws XmlPullParserException, IOException {
    }
}
