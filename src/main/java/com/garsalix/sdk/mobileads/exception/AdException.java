package com.garsalix.sdk.mobileads.exception;

/**
 * A failed ad request, with its error.
 */
public class AdException extends RuntimeException {

    private final AdError error;

    public AdException(AdError error) {
        super(error.name());
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
