package com.daltedex.tark.sp.api;

/**
 * Stand-in for the maker's lock-screen plugin API (part of the hades ad SDK, not rebuilt): the
 * host hands none, so no member is called.
 */
public interface ISuggestItemsProvider {
}
