package com.eldedor.android.mediation.api;

import android.content.Context;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): a rewarded ad.
 */
public interface IIncentiveMaterial extends IMaterial {

    void show(Context context);

    void setIncentiveMaterialListener(IIncentiveMaterialListener listener);
}
