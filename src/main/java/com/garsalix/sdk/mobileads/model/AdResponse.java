package com.garsalix.sdk.mobileads.model;

/**
 * The ad server's answer: code 0 and an ad of the media type (3 native, 4 VAST video, rich media
 * HTML otherwise).
 */
public class AdResponse {
    public int code;
    public int mediaType;
    public VastAd vastAd;
    public NativeAd nativeAd;
    public HTMLAd richMediaAd;
    public AdProperty property;

    @Override
    public String toString() {
        return "AdResponse{" +
                "code=" + code +
                ", mediaType=" + mediaType +
                ", vastAd=" + vastAd +
                ", richMediaAd=" + richMediaAd +
                ", property=" + property +
                '}';
    }
}
