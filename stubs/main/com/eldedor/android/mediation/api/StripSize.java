package com.eldedor.android.mediation.api;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): banner sizes in dp.
 */
public enum StripSize {
    STRIP_320x50, STRIP_300x250
}
