/*
 * Plain holder of an ad's width, height, fullscreen flag, autoplay and skippable values, end time
 * and extra style, all public and set directly by callers.
 */
package com.garsalix.sdk.mobileads.model;

/**
 * Size and playback properties of an ad.
 *  
 */
public class AdProperty {
    public int width;

    public int height;

    public boolean fullscreen;

    public int autoPlay;

    public int skippable;

    public long endTime;

    public int extStyle;

    /**
     * Prints every field except fullscreen, under the label Property.
     */
    @Override
    public String toString() {
        return "Property{" +
                "width=" + width +
                ", height=" + height +
                ", autoplay=" + autoPlay +
                ", skippable=" + skippable +
                ", etime=" + endTime +
                ", ext_style=" + extStyle +
                '}';
    }
}
