package com.daltedex.tark.windmill;

import com.eldedor.android.mediation.api.IMediation;

/**
 * Stand-in for the maker's lucky-windmill library (an ad-driven mini-game, not rebuilt): gives the
 * game the host's ad mediation when it needs it.
 */
public interface IMediationProvider {

    IMediation getMediation();
}
