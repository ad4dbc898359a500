package com.tencent.android.tpush;

/**
 * Plain stand-in for the XG push SDK's pass-through message.
 */
public class XGPushTextMessage {

    private final String mContent;

    public XGPushTextMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
