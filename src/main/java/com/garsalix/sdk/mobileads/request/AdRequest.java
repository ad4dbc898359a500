package com.garsalix.sdk.mobileads.request;

import com.garsalix.sdk.mobileads.exception.AdException;
import com.garsalix.sdk.mobileads.model.AdFormatter;
import com.garsalix.sdk.mobileads.model.AdResponse;

/**
 * Requests an ad and reports the outcome to a listener.
 *  
 */
public interface AdRequest {
    /**
     * Callbacks for one request; a BaseAdRequest delivers at most one of the two per request.
     */
    public static interface AdRequestListener {

        public void onAdRequestResponse(AdResponse response);

        /**
         * notify error when error occur.
         */
        public void onAdRequestError(AdException error);
    }

    public void setAdFormatter(AdFormatter formatter);

    /**
     * A null listener is allowed; results are then dropped.
     */
    public void setListener(AdRequestListener listener);

    /**
     * request the ad.
     * 
     */
    public void requestAd(String appId, String placementId, String reqId);
}
