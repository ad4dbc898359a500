package com.daltedex.colibrow.sharekits.channel.others;

import java.io.Serializable;

/**
 * What a share to any other app carries: the chooser's title, the text and an optional picture
 * URI.
 */
public class OtherParam implements Serializable {

    /**
     * Package-private and read directly by OtherShare, where an empty text or file URI falls back.
     */
    String mTitle;
    String mText;
    String mFileUri;

    public OtherParam(String title, String text, String fileUri) {
        mTitle = title;
        mText = text;
        mFileUri = fileUri;
    }
}
