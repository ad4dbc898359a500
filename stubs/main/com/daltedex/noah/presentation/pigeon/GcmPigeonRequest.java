package com.daltedex.noah.presentation.pigeon;

/**
 * Stand-in for the pigeon library's request for the GCM token.
 */
public class GcmPigeonRequest extends PigeonRequest {

    public GcmPigeonRequest(String op) {
        super("GCM", op);
    }
}
