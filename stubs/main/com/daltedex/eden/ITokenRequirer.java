package com.daltedex.eden;

/**
 * Replacement for the maker's Eden activation SDK: hears the activation's result and token.
 */
public interface ITokenRequirer {

    void onActivateResult(boolean isSuccess);

    /**
     * The activation reply's cookie, e.g. "auth_token=...; Path=/".
     */
    void onTokenAvailable(String authToken);

    void onRecommendAvailable(String recommendChannel);
}
