package com.daltedex.noah.ararat;

import android.content.Context;

/**
 * What the data channel needs from its host: the token that signs each request, the server that
 * feeds name as their domain, the context and whether to log.
 */
public abstract class AbsAraratAssist {

    public abstract String getToken();

    /**
     * Read by AraratData each time a config entry assigned "server" is resolved.
     */
    public abstract String getServer();

    public abstract Context getContext();

    public abstract boolean enableDebug();
}
