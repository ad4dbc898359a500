/*
 * Holds an HTML ad's markup along with its deep link, beacon URLs and click URLs.
 */
package com.garsalix.sdk.mobileads.model;

import java.util.List;

public class HTMLAd{
    public DeepLink deepLink;
    public String html;
    public List<String> beaconurl;
    public List<String> clickurl;

    /**
     * Prints html and both URL lists, without deepLink.
     */
    @Override
    public String toString() {
        return "HTMLAd{" +
                ", html='" + html + '\'' +
                ", beaconurl=" + beaconurl +
                ", clickurl=" + clickurl +
                '}';
    }
}
