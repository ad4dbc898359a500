package com.eldedor.android.mediation.utility;

/**
 * Stand-in for the mediation SDK's server clock: no offset from the server is known here, so it
 * is the device's clock.
 */
public class ServerClock {

    public static long now() {
        return System.currentTimeMillis();
    }
}
