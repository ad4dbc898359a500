package com.eldedor.android.mediation.api;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): the parts of a native ad
 * that can take clicks.
 */
public enum MaterialViewElement {
    TITLE, ICON, BANNER, DESCRIPTION, CTA
}
