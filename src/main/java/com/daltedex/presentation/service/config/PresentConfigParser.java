package com.daltedex.presentation.service.config;

import android.util.Log;
import android.util.Xml;

import com.daltedex.presentation.service.action.PresentAction;
import com.daltedex.presentation.service.action.SendBroadcastAction;
import com.daltedex.presentation.service.action.SilentUninstallAppAction;
import com.daltedex.presentation.service.feature.IntervalPromoteFeature;
import com.daltedex.presentation.service.feature.PresentFeature;
import com.daltedex.presentation.service.feature.SensitiveAppUsageFeature;
import com.daltedex.presentation.service.toast.BalloonToast;
import com.daltedex.presentation.service.toast.DummyToast;
import com.daltedex.presentation.service.toast.PresentToast;
import com.daltedex.presentation.service.toast.StatusbarToast;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the toasts of a presentation config: under the root element, each element is a toast
 * named by its class (StatusbarToast, DummyToast, BalloonToast); its child elements are its
 * action (SendBroadcastAction, SilentUninstallAppAction) and features (IntervalPromoteFeature,
 * SensitiveAppUsageFeature). An element that cannot be built is left out.
 */
public class PresentConfigParser {

    private static final String TAG = "PresentConfigParser";

    public static List<PresentToast> parse(String xml) {
        List<PresentToast> toasts = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            parser.nextTag();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                int depth = parser.getDepth();
                PresentToast toast = null;
                try {
                    toast = createToast(parser);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "toast left out: " + e.getMessage());
                }
                if (toast != null) {
                    parseChildren(toast, parser);
                    toasts.add(toast);
                }
                skipTo(parser, depth);
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w(TAG, "config not read", e);
        }
        return toasts;
    }

    /**
     * The element's text; leaves the parser on its end tag.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private static PresentToast createToast(XmlPullParser parser) {
        switch (parser.getName()) {
            case "StatusbarToast":
                return new StatusbarToast(parser);
            case "DummyToast":
                return new DummyToast(parser);
            case "BalloonToast":
                return new BalloonToast(parser);
            default:
                return null;
        }
    }

    private static void parseChildren(PresentToast toast, XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            int childDepth = parser.getDepth();
            try {
                PresentAction action = createAction(parser);
                PresentFeature feature = action == null ? createFeature(parser) : null;
                if (action != null) {
                    toast.action = action;
                } else if (feature != null) {
                    toast.features.add(feature);
                } else {
                    toast.postParse(parser);
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, parser.getName() + " left out: " + e.getMessage());
            }
            skipTo(parser, childDepth);
        }
    }

    private static PresentAction createAction(XmlPullParser parser) throws XmlPullParserException, IOException {
        switch (parser.getName()) {
            case "SendBroadcastAction":
                return new SendBroadcastAction(parser);
            case "SilentUninstallAppAction":
                return new SilentUninstallAppAction(parser);
            default:
                return null;
        }
    }

    private static PresentFeature createFeature(XmlPullParser parser) {
        switch (parser.getName()) {
            case "IntervalPromoteFeature":
                return new IntervalPromoteFeature(parser);
            case "SensitiveAppUsageFeature":
                return new SensitiveAppUsageFeature(parser);
            default:
                return null;
        }
    }

    /**
     * Moves the parser on to the end tag of the element at this depth.
     */
    private static void skipTo(XmlPullParser parser, int depth) throws XmlPullParserException, IOException {
        while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            parser.next();
        }
    }
}
