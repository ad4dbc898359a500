package com.eldedor.android.mediation.api;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): an ad network by name.
 */
public interface IMaterialLoaderType {

    String getName();
}
