package com.daltedex.business.func.hades.enterskip;

/**
 * Told when the enter-skip screen is done: its countdown ran out or the user skipped.
 */
public interface OnFinishListener {

    /**
     * Called for both ends alike, with nothing to tell which it was.
     */
    void onFinish();
}
