package com.daltedex.colibrow.sharekits.channel.instagram;

import java.io.Serializable;

/**
 * The URI of the picture to post on Instagram.
 */
public class InstagramParam implements Serializable {

    /**
     * Final and with no setter, so the URI is fixed once the param is built.
     */
    private final String mFileUri;

    public InstagramParam(String fileUri) {
        mFileUri = fileUri;
    }

    public String getFileUri() {
        return mFileUri;
    }
}
