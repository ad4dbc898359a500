package com.daltedex.tark.privacy;

/**
 * Replacement for the maker's privacy library: one URL per server region (China, United States,
 * European Economic Area, the rest).
 */
public interface IRegionURL {

    String getCN();

    String getUS();

    String getEEA();

    String getOther();
}
