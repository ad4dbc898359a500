package com.daltedex.business.func.switches;

/**
 * Remote switches from the maker's backend, behind bbase.switches().
 */
public interface SwitchesManager {

    /**
     * Fetches the switches in the background; the last ones fetched stay until then.
     */
    void updateConfigFromNet();

    /**
     * The switch's last fetched value, or defaultValue when the backend has not named it.
     */
    boolean getBoolean(String key, boolean defaultValue);
}
