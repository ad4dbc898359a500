package com.daltedex.colibrow.sharekits.channel.facebook;

import java.io.Serializable;

/**
 * The app link and preview picture of a Facebook app invite; empty ones take the defaults.
 */
public class FacebookInviteParam implements Serializable {

    /**
     * Package-private with no getters, so only code in this package can read these.
     */
    String appLinkUrl;
    String previewUrl;

    public FacebookInviteParam(String appLinkUrl, String previewUrl) {
        this.appLinkUrl = appLinkUrl;
        this.previewUrl = previewUrl;
    }
}
