package com.daltedex.presentation.service.action;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.toast.PresentToast;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Action that asks the action driver to uninstall a package, passing the module id and typed
 * extras parsed from child elements.
 */
public class SilentUninstallAppAction extends PresentAction {
	private static final String tag = "SilentUninstallAppAction";

	private String mProcessModuleId;
	private String mPackageName;
	private boolean mRequestToken;
	public String extra;

	private boolean extraTypesMatched(String type) {
		if (type.equals("bool")
				|| type.equals("integer")
				|| type.equals("long")
				|| type.equals("string"))
			return true;
		else
			return false;
	}

	public SilentUninstallAppAction(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		super(parser);
		mProcessModuleId = parser.getAttributeValue(null,
				"processMoudle");
		String requestToken = parser.getAttributeValue(null,
				"requestToken");
		// Anything except exactly "true" or "false", including a missing attribute, gives false.
		if (requestToken != null && (requestToken.equals("false") || requestToken.equals("true"))) {
			mRequestToken = Boolean.parseBoolean(requestToken);
		} else {
			mRequestToken = false;
		}
		String ack = parser
				.getAttributeValue(null, "cleanAcknowledge");
		// Only "uninstallProcessed" (case-insensitive) is accepted and maps to 17; any other value
		// throws. A missing attribute gives 0.
		if (ack != null) {
			if (ack.equalsIgnoreCase("uninstallProcessed")) {
				this.cleanAcknowledge = 17;

			} else {
				throw new IllegalArgumentException(
						"cleanAcknowledge");
			}
		} else {
			this.cleanAcknowledge = 0;
		}
		String pkgName = parser
				.getAttributeValue(null, "packageName");
		if (pkgName != null) {
			mPackageName = pkgName;
		} else {
			// Set to "" instead of null so later checks and comparisons never see null; onClick
			// still treats "" as nothing to do.
			mPackageName = "";
		}

		parser.nextTag();

		JSONObject myObj = null;
		JSONArray myArr = new JSONArray();
		// Reads bool, integer, long and string child tags until a tag with another name. Entries
		// that can't be parsed are skipped.
		while (extraTypesMatched(parser.getName())) {
			myObj = new JSONObject();
			String name = parser.getName();
			int eventType = parser.getEventType();
			if ((eventType == XmlPullParser.START_TAG)
					&& name.equals("bool")) {
				String key = parser.getAttributeValue(null,
						"name");
				String content = PresentConfigParser.readText(parser);
				Boolean value = false;
				if (content.equals("false") || content.equals("true")) {
					value = Boolean.parseBoolean(content);
					try {
						myObj.put("key", key);
						myObj.put("type", "bool");
						myObj.put("value", value);
						myArr.put(myObj);
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			} else if ((eventType == XmlPullParser.START_TAG)
					&& name.equals("long")) {
				String key = parser.getAttributeValue(null,
						"name");
				String content = PresentConfigParser.readText(parser);
				long value;
				try {
					value = Long.parseLong(content);
					try {
						myObj.put("key", key);
						myObj.put("type", "long");
						myObj.put("value", value);
						myArr.put(myObj);
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				} catch (NumberFormatException e) {
					// malformed numbers are skipped
				}
			} else if ((eventType == XmlPullParser.START_TAG)
					&& name.equals("integer")) {
				String key = parser.getAttributeValue(null,
						"name");
				String content = PresentConfigParser.readText(parser);
				int value;
				try {
					value = Integer.parseInt(content);
					try {
						myObj.put("key", key);
						// The tag is named "integer", but the JSON type written for it is "int".
						myObj.put("type", "int");
						myObj.put("value", value);
						myArr.put(myObj);
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				} catch (NumberFormatException e) {
					// malformed numbers are skipped
				}
			} else if ((eventType == XmlPullParser.START_TAG)
					&& name.equals("string")) {
				String key = parser.getAttributeValue(null,
						"name");
				String content = PresentConfigParser.readText(parser);
				String value = content;
				try {
					myObj.put("key", key);
					myObj.put("type", "string");
					myObj.put("value", value);
					myArr.put(myObj);
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			// readText leaves the parser on the end tag, so this moves to the next sibling or to
			// the parent's end.
			parser.nextTag();
		}
		extra = myArr.toString();
	}

	@Override
	public void dumpSpecial() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("processMoudle: ").append(mProcessModuleId).append("\n");
		buffer.append("pkgName: ").append(mPackageName).append("\n");
		buffer.append("extra: ").append(extra).append("\n");
		if (PresentationSystem.DUMPINFO)
			Log.i(tag, buffer.toString());
	}

	@Override
	public void onClick(PresentToast toast, boolean confirmed) {
		if (PresentationSystem.getInstance().getActionDriver() == null) {
			return;
		}
		// Without both a module id and a package name nothing is sent, and the toast is not closed
		// either.
		if (TextUtils.isEmpty(mProcessModuleId) || TextUtils.isEmpty(mPackageName)) {

			return;
		}

		boolean handled = false;
		try {
			handled = PresentationSystem.getInstance().getActionDriver()
					.handleUninstallApp(mProcessModuleId, mPackageName, extra);
		} catch (RemoteException e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Stays false when the remote call throws, so "FINISH" is reported only after a true
		// return.
		if (handled) {
			PresentationSystem.getInstance().actionPerformed(
					17, "FINISH", mPackageName);
		}

		if (toast.clickClean) {
			PresentationSystem.getInstance().setCleanType(9);
			try {
				PresentationSystem.getInstance().getActionDriver().close(toast.getId());
			} catch (RemoteException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	@Override
	public boolean meetAction(int action, String[] data) {
		// data must contain at least one element, or this throws ArrayIndexOutOfBoundsException;
		// only the first element is compared.
		return (action == 17)
				&& TextUtils.equals(data[0], mPackageName);
	}
}
