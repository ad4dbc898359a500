package com.daltedex.colibrow.sharekits.pattern;

/**
 * Marks a channel's share implementation.
 */
public interface ShareEntity {
}
