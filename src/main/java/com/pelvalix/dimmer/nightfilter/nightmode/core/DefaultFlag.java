/*
 * Returns the constant "1", which PollingTask attaches to the usage event it records.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.core;

public class DefaultFlag {
    /**
     * 自定义值（Flag）
     *
     * @return String
     */
    public static String getValue() {
        return "1";
    }

}
