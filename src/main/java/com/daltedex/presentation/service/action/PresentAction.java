package com.daltedex.presentation.service.action;

import com.daltedex.presentation.service.toast.PresentToast;

import org.xmlpull.v1.XmlPullParser;

/**
 * What a toast does when clicked, built from its XML element. cleanAcknowledge names the
 * performed action (e.g. 17, uninstall finished) that cleans the toast away; 0 is none.
 */
public abstract class PresentAction {

    public int cleanAcknowledge;

    public PresentAction(XmlPullParser parser) {
    }

    public abstract void dumpSpecial();

    /**
     * Whether the action can run on this device now; a toast whose action cannot is not shown.
     */
    public boolean meetCondition() {
        return true;
    }

    public abstract void onClick(PresentToast toast, boolean confirmed);

    /**
     * Whether a performed action (its code and data) is the one this action waits for.
     */
    public abstract boolean meetAction(int action, String[] data);
}
