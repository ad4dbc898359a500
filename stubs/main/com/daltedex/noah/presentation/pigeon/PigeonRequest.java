package com.daltedex.noah.presentation.pigeon;

/**
 * Stand-in for the pigeon library's (the maker's push channel) registration request: binds or
 * unbinds this device's token of one third-party push service.
 */
public abstract class PigeonRequest {

    public final String type;
    public final String op;

    protected PigeonRequest(String type, String op) {
        this.type = type;
        this.op = op;
    }
}
