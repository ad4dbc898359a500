package com.garsalix.sdk.mobileads.model;

/**
 * An app link of a rich media ad, with the web address to open when no app takes it.
 */
public class DeepLink {
    public String url;
    public String fallbackUrl;
}
