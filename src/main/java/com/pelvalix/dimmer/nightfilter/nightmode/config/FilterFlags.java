/*
 * Holds two global mutable switches, both starting as true.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.config;

public class FilterFlags {
    public static boolean nightModeEnabled = true;

    public static boolean protectEnabled = true;
}
