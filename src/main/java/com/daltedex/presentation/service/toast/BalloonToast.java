/*
 * A toast variant that adds two string values, a balloon type and a present type, taken from XML
 * attributes or from a Parcel, and exposes them through getters. Its lifecycle hooks do nothing.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BalloonToast extends PresentToast
{

	private String mType;
	private String mPresent;

	public BalloonToast(Parcel source) {
		super(source);
	}
    /**
     * Android looks up this static CREATOR field to rebuild a BalloonToast from a Parcel; each
     * call goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<BalloonToast> CREATOR = new Parcelable.Creator<BalloonToast>(){
        @Override
        public BalloonToast createFromParcel(Parcel in) {
            return new BalloonToast(in);
        }

        @Override
        public BalloonToast[] newArray(int size) {
            return new BalloonToast[size];
        }
    };

	public BalloonToast(XmlPullParser parser)
	{
		super(parser);
		// getAttributeValue returns null when the attribute is absent, so either field can be
		// null.
		mType = parser.getAttributeValue(null, "balloonType");
		mPresent = parser.getAttributeValue(null, "balloonPresent");
	}

	public String getType() { return mType; }
	public String getPresentType() { return mPresent; }	

	@Override
	protected void readFromParcelSpecial(Parcel in) {
		// Reads must follow the write order in writeToParcelSpecial, type then present, or the two
		// values come back swapped.
		mType = in.readString();
		mPresent = in.readString();
	}

	@Override
	protected void writeToParcelSpecial(Parcel dest, int flags) {
		dest.writeString(mType);
		dest.writeString(mPresent);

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
