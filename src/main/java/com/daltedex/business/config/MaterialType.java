package com.daltedex.business.config;

/**
 * Ad formats a material position of the account config can have (its "type" field).
 */
public enum MaterialType {
    /**
     * Lower-case names, as written in the config's "type" field.
     */
    embedded, popup, strip, incentive
}
