package com.eldedor.android.mediation;

/**
 * The mediation SDK's hidden strings. Their encoded forms are empty, so there is nothing to
 * decode: a string is handed back as it is given (see the README).
 */
public class StringDecoder {

    public static String decode(String encoded) {
        return encoded;
    }
}
