package com.daltedex.tark.serverlocating;

import android.content.Context;

/**
 * Replacement for the maker's server-locating library: what the host tells the locator.
 */
public abstract class AbsServerLocatorAssist {

    public abstract Context getContext();
}
