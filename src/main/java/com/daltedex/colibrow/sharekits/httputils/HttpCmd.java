package com.daltedex.colibrow.sharekits.httputils;

/**
 * A server command: its path prefix in each region.
 */
public interface HttpCmd {

    /**
     * Called with a region, so a command may have a different prefix in each.
     */
    String getPrefix(int serverRegion);
}
