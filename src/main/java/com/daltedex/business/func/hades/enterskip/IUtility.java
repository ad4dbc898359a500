package com.daltedex.business.func.hades.enterskip;

/**
 * What the host gives the enter-skip ad: its position and the text under the app's name.
 */
public interface IUtility {

    /**
     * 0 when the position is not configured.
     */
    int getEnterSkipDavinciId();

    /**
     * A string resource id, not the text itself.
     */
    int getDescriptionResource();
}
