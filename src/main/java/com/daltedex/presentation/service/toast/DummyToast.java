package com.daltedex.presentation.service.toast;

import android.os.Parcel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A toast with nothing to show: the host reports it shown and clicked at once, so its action runs.
 */
public class DummyToast extends PresentToast {

    public DummyToast(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected void readFromParcelSpecial(Parcel in) {
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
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
