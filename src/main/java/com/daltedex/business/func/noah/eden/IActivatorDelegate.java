package com.daltedex.business.func.noah.eden;

/**
 * Lets a host activate the device its own way instead of through Eden.
 */
public interface IActivatorDelegate {

    /**
     * Report through result on failure too, with an empty string.
     */
    void activate(IActivateResult result);

    interface IActivateResult {
        /**
         * @param result the token reply (e.g. "auth_token=..."), empty when activation failed
         */
        void onResult(String result);
    }
}
