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
 * Action that sends a broadcast through the action driver, carrying typed extras parsed from child
 * elements of its XML element.
 */
public class SendBroadcastAction extends PresentAction {

	public String intent;
	public String data;
	public String extra;
	public String packageName;

	/**
	 * Only these four child tag names are read as extras; any other name ends the extras loop.
	 */
	private boolean extraTypesMatched(String type) {
		if (type.equals("bool")
				|| type.equals("integer")
				|| type.equals("long")
				|| type.equals("string"))
			return true;
		else
			return false;
	}
	/**
	 * packageName and intent are required and throw IllegalArgumentException when absent; data is
	 * optional and may stay null.
	 */
	public SendBroadcastAction(XmlPullParser parser)
			throws IllegalArgumentException, XmlPullParserException, IOException {
		super(parser);
		packageName = parser.getAttributeValue(null,
				"packageName");
		if (packageName == null) {
			throw new IllegalArgumentException("packageName");
		}
		intent = parser.getAttributeValue(null,
				"intent");
		if (intent == null) {
			throw new IllegalArgumentException("intent");
		}
		data = parser.getAttributeValue(null,
				"data");

		// Moves to the first child tag; the loop below reads children as long as their names are
		// extra types.
		parser.nextTag();

		JSONObject myObj = null;
		JSONArray myArr = new JSONArray();
		// Each extra is stored as {"key", "type", "value"}; a bool with content "yes" or a long
		// with "12x" is dropped without any error.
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
			// readText leaves the parser on the element's end tag, so this call steps to the next
			// sibling's start tag or to the parent's end tag.
			parser.nextTag();
		}
		// Always a JSON array string, "[]" when there are no extras.
		extra = myArr.toString();
	}

    @Override
    public void dumpSpecial() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("intent: ").append(intent).append("\n");
        buffer.append("packageName: ").append(packageName).append("\n");
        buffer.append("data: ").append(data).append("\n");
        if (PresentationSystem.DUMPINFO)
            Log.i(getClass().getSimpleName(), buffer.toString());
    }

    @Override
    public boolean meetCondition() {
    	// With no package name set, the action counts as available without checking the package.
    	if (TextUtils.isEmpty(packageName))
    		return true;
        return PresentationSystem.getInstance().getPackageInfo(packageName) != null;
    }

	@Override
	public void onClick(PresentToast toast, boolean confirmed) {
		if (PresentationSystem.getInstance().getActionDriver() == null) {
			return;
		}

		// When the toast has confirm text, the first click only shows the dialog and returns; the
		// broadcast is sent when onClick runs again with confirmed true.
		boolean hasConfirm = !TextUtils.isEmpty(toast.getActionConfirm());
		if (!confirmed && hasConfirm) {
			try {
				PresentationSystem.getInstance().getActionDriver()
						.showActionConfirmDialog(toast.getId(), toast.getActionConfirm());
			} catch (RemoteException e) {
				ThrowableExtension.printStackTrace(e);
			}
			return;
		}

		try {
			boolean sent = PresentationSystem.getInstance().getActionDriver()
					.sendBroadcast(packageName, intent, data, extra);
			// A true return is reported as action 15 "HANDLED" with the same three values
			// meetAction compares; a false return goes to clickException.
			if (sent) {
            	PresentationSystem.getInstance().actionPerformed(15, "HANDLED", packageName, intent, data);
			}
			else {
				PresentationSystem.getInstance().clickException(toast);
			}
		} catch (RemoteException e) {
			ThrowableExtension.printStackTrace(e);
		}

		// Runs even when the broadcast call threw RemoteException.
		toast.onToastClicked();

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
		if (action == 15) {
			if (data.length != 3)
				return false;
			
			String oPackageName = data[0];
			String oIntent = data[1];
			String oData = data[2];
		
			// An empty package name matches any package. An empty and a null data value count as
			// equal.
			return (TextUtils.isEmpty(packageName) || oPackageName.equals(packageName)) && oIntent.equals(intent) && ((TextUtils.isEmpty(oData) && TextUtils.isEmpty(this.data)) || TextUtils.equals(oData, this.data));
		}
		
		return false;
	}

	
	
}
