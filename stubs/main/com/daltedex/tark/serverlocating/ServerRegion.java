package com.daltedex.tark.serverlocating;

/**
 * Replacement for the maker's server-locating library: the backend's regions, numbered 1 to 4.
 * The maker's hosts are not known here: each region names a placeholder under the reserved
 * .invalid domain, so a build that is not pointed at a backend (the account config's davinci
 * domain) reaches none.
 */
public enum ServerRegion {
    GLOBAL(1, "davinci-global.invalid"),
    CHINA(2, "davinci-cn.invalid"),
    EU(3, "davinci-eu.invalid"),
    AP(4, "davinci-ap.invalid");

    private final int mRegion;
    private final String mAddress;

    ServerRegion(int region, String address) {
        mRegion = region;
        mAddress = address;
    }

    public int getRegion() {
        return mRegion;
    }

    public String getServerAddress() {
        return mAddress;
    }

    static ServerRegion fromRegion(int region) {
        for (ServerRegion value : values()) {
            if (value.mRegion == region) {
                return value;
            }
        }
        return GLOBAL;
    }
}
