package com.daltedex.ezalter;

import java.util.ArrayList;

/**
 * Plain stand-in for the maker's Ezalter remote A/B service (a server that commands devices, not
 * rebuilt): no diversion is ever assigned, so each parameter answers its default.
 */
public class EzalterClient {

    private static final EzalterClient INSTANCE = new EzalterClient();

    public static EzalterClient getInstance() {
        return INSTANCE;
    }

    public void triggerDiversion(ArrayList<String> diversionNames) {
    }

    public String getParamValue(String key, String defaultValue) {
        return defaultValue;
    }
}
