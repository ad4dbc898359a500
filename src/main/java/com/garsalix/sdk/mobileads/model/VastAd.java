package com.garsalix.sdk.mobileads.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One VAST ad: a wrapper (wrapperUrl set) or an inline ad with its media files.
 */
public class VastAd {

    public static class MediaFile {
        public String url;
        public int width;
        public int height;

        @Override
        public String toString() {
            return url + " " + width + "x" + height;
        }
    }

    public String wrapperUrl;
    public boolean fullscreen;
    public List<String> impressionUrls = new ArrayList<>();
    public List<String> clickTrackingUrls = new ArrayList<>();
    public String clickThroughUrl;
    public List<MediaFile> mediaFiles = new ArrayList<>();

    /**
     * The media file to play, chosen by merge.
     */
    public MediaFile mediaFile;

    /**
     * One ad from a resolved wrapper chain (in fetch order, the inline ad last): the inline ad's
     * click-through and the media file nearest the ad's size, with the impression and click
     * trackers of every ad of the chain.
     */
    public static VastAd merge(List<VastAd> ads, int width, int height) {
        VastAd inline = ads.get(ads.size() - 1);
        VastAd merged = new VastAd();
        merged.fullscreen = ads.get(0).fullscreen;
        merged.clickThroughUrl = inline.clickThroughUrl;
        merged.mediaFiles = inline.mediaFiles;
        for (VastAd ad : ads) {
            merged.impressionUrls.addAll(ad.impressionUrls);
            merged.clickTrackingUrls.addAll(ad.clickTrackingUrls);
        }
        for (MediaFile file : inline.mediaFiles) {
            if (merged.mediaFile == null || distance(file, width, height) < distance(merged.mediaFile, width, height)) {
                merged.mediaFile = file;
            }
        }
        return merged;
    }

    private static int distance(MediaFile file, int width, int height) {
        return Math.abs(file.width - width) + Math.abs(file.height - height);
    }

    @Override
    public String toString() {
        return "VastAd{" +
                "wrapperUrl='" + wrapperUrl + '\'' +
                ", mediaFile=" + mediaFile +
                ", impressions=" + impressionUrls +
                '}';
    }
}
