package com.daltedex.colibrow.sharekits.channel.twitter;

import java.io.Serializable;
import java.net.URL;

/**
 * What a tweet carries: the link, the picture's URI and the text.
 */
public class TwitterParam implements Serializable {

    /**
     * Only the link has accessors; the file URI and description are read as fields within this
     * package.
     */
    URL mLinkUrl;
    String mFileUri;
    String mDescription;

    public TwitterParam(URL linkUrl, String fileUri, String description) {
        mLinkUrl = linkUrl;
        mFileUri = fileUri;
        mDescription = description;
    }

    public URL getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(URL linkUrl) {
        mLinkUrl = linkUrl;
    }
}
