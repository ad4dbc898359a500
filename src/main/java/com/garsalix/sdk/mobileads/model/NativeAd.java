/*
 * Holds a native ad's title, amount and optional VAST ad.
 */
package com.garsalix.sdk.mobileads.model;

public class NativeAd {
    public String title;
    public int amount;
    public VastAd vastAd;
}
