package com.daltedex.noah.presentation.pigeon;

/**
 * Stand-in for the pigeon library's message that came through XG push: its raw content.
 */
public class XingePigeonData {

    private final String mContent;

    public XingePigeonData(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
