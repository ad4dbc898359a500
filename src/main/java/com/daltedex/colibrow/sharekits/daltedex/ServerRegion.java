package com.daltedex.colibrow.sharekits.daltedex;

import android.content.Context;

import com.daltedex.business.utils.DavinciHelper;

/**
 * The share kit's server regions, numbered as Utils resolves them. The campaign server (picture
 * upload and share page) and the CDN of the default picture are the maker's backend, which the
 * SDK's davinci domain names for every region; UNKNOWN has none.
 */
public enum ServerRegion {
    /**
     * getRegion hands out these numbers, and Utils resolves regions by them, so keep them stable.
     */
    UNKNOWN(0), US(1), CH(2), EU(3), AP(4);

    private final int mRegion;

    ServerRegion(int region) {
        mRegion = region;
    }

    public int getRegion() {
        return mRegion;
    }

    public String getCampaignAddress(Context context) {
        // Every region but UNKNOWN gets the same domain; UNKNOWN gets an empty string.
        return this == UNKNOWN ? "" : DavinciHelper.getDomain();
    }

    public String getImeDefaultCdnServerAddress(Context context) {
        return getCampaignAddress(context);
    }
}
