package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.action.PresentAction;
import com.daltedex.presentation.service.feature.PresentFeature;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One promotion ("toast"), built from its XML element: attributes "id" (required),
 * "actionConfirm" (text to confirm before the action runs) and "clickClean" (cleaned once
 * clicked); child elements give its action and its features. Its state is kept in the history.
 */
public abstract class PresentToast implements Parcelable {

    public static final int STATE_NEW = 0;
    public static final int STATE_SHOWN = 1;
    public static final int STATE_CLICKED = 2;
    public static final int STATE_CLEANED = 3;
    public static final int STATE_CLOSED = 4;
    public static final int STATE_FORBIDDEN = 5;

    protected String mId;
    protected String mActionConfirm;
    public boolean clickClean;
    public PresentAction action;
    public final List<PresentFeature> features = new ArrayList<>();

    public PresentToast(Parcel in) {
        mId = in.readString();
        mActionConfirm = in.readString();
        clickClean = in.readInt() != 0;
        readFromParcelSpecial(in);
    }

    public PresentToast(XmlPullParser parser) {
        mId = parser.getAttributeValue(null, "id");
        if (mId == null) {
            throw new IllegalArgumentException("id");
        }
        mActionConfirm = parser.getAttributeValue(null, "actionConfirm");
        clickClean = "true".equals(parser.getAttributeValue(null, "clickClean"));
    }

    public String getId() {
        return mId;
    }

    public String getActionConfirm() {
        return mActionConfirm;
    }

    public int getState() {
        return PresentationSystem.getInstance().getHistoryManager().getToastState(mId);
    }

    public void setState(int state) {
        PresentationSystem.getInstance().getHistoryManager().setToastState(mId, state);
        switch (state) {
            case STATE_SHOWN:
                onShown();
                break;
            case STATE_CLEANED:
                onCleared();
                break;
            case STATE_FORBIDDEN:
                onForbidden();
                break;
            default:
                break;
        }
    }

    /**
     * Whether the toast is still to be shown now: new, its action can run and (when it has
     * features) one of them holds.
     */
    public boolean isReady(String dateTime) {
        if (getState() != STATE_NEW || (action != null && !action.meetCondition())) {
            return false;
        }
        for (PresentFeature feature : features) {
            if (feature.match(dateTime)) {
                return true;
            }
        }
        return features.isEmpty();
    }

    /**
     * Records the click, and its time for each of the toast's features.
     */
    public void onToastClicked() {
        PresentHistoryManager history = PresentationSystem.getInstance().getHistoryManager();
        for (PresentFeature feature : features) {
            history.setFeatureSettingLong(feature.featureId, PresentHistoryManager.LAST_CLICK_TIMESTAMP, System.currentTimeMillis());
        }
        setState(STATE_CLICKED);
        onClicked();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mActionConfirm);
        dest.writeInt(clickClean ? 1 : 0);
        writeToParcelSpecial(dest, flags);
    }

    protected abstract void readFromParcelSpecial(Parcel in);

    protected abstract void writeToParcelSpecial(Parcel dest, int flags);

    protected abstract void onShown();

    protected abstract void onClicked();

    protected abstract void onCleared();

    protected abstract void onForbidden();

    protected abstract void dumpSpecial();

    /**
     * Reads a child element that is neither an action nor a feature; the parser is on its start
     * tag.
     */
    public abstract void postParse(XmlPullParser parser) throws XmlPullParserException, IOException;
}
