package com.eldedor.android.mediation.api;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): hears a rewarded ad; the
 * host only hands it on.
 */
public interface IIncentiveMaterialListener {
}
