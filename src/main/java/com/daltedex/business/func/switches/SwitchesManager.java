package com.daltedex.business.func.switches;

/**
 * Remote switches from the maker's backend, behind bbase.switches().
 */
public interface SwitchesManager {

    void updateConfigFromNet();
}
