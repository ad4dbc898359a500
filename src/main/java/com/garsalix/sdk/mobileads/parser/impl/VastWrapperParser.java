package com.garsalix.sdk.mobileads.parser.impl;

import android.text.TextUtils;

import com.garsalix.sdk.mobileads.model.VastAd;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the first ad of a VAST document, wrapper or inline.
 */
public class VastWrapperParser {

    public VastAd parse(String content) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(content));
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "VAST");
        VastAd ad = null;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && "Ad".equals(parser.getName()) && ad != null) {
                break;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "Wrapper":
                case "InLine":
                    ad = new VastAd();
                    break;
                case "VASTAdTagURI":
                    ad.wrapperUrl = parser.nextText().trim();
                    break;
                case "Impression":
                    ad.impressionUrls.add(parser.nextText().trim());
                    break;
                case "ClickTracking":
                    ad.clickTrackingUrls.add(parser.nextText().trim());
                    break;
                case "ClickThrough":
                    ad.clickThroughUrl = parser.nextText().trim();
                    break;
                case "MediaFile":
                    VastAd.MediaFile file = new VastAd.MediaFile();
                    file.width = toInt(parser.getAttributeValue(null, "width"));
                    file.height = toInt(parser.getAttributeValue(null, "height"));
                    file.url = parser.nextText().trim();
                    ad.mediaFiles.add(file);
                    break;
                default:
                    break;
            }
        }
        if (ad == null) {
            throw new XmlPullParserException("VAST without an ad");
        }
        return ad;
    }

    private static int toInt(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }
}
