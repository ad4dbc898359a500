/*
 * Pairs a count with a timestamp, both set directly by callers.
 */
package com.garsalix.sdk.mobileads.model;

public class TimedCount {
    public long timestamp;
    public int count;
}
