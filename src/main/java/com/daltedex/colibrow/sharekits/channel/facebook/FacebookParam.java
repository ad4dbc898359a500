package com.daltedex.colibrow.sharekits.channel.facebook;

import java.io.Serializable;

/**
 * What a Facebook share carries: the link (or the local picture to upload for one), its texts and
 * hash tag, and the token the upload is made with.
 */
public class FacebookParam implements Serializable {

    /**
     * Either this link or the picture at mFilePath gives the share its link; nothing here requires
     * one or the other.
     */
    private String mLinkUrl;
    private String mFilePath;
    private String mTitle;
    private String mDescription;
    private String mHashTag;
    /**
     * This is serialized with the rest of the param, so the token goes wherever the param is
     * written.
     */
    private String mValidToken;

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        mLinkUrl = linkUrl;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getHashTag() {
        return mHashTag;
    }

    public void setHashTag(String hashTag) {
        mHashTag = hashTag;
    }

    public String getValidToken() {
        return mValidToken;
    }

    public void setValidToken(String validToken) {
        mValidToken = validToken;
    }
}
