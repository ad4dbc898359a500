package com.eldedor.android.mediation;

/**
 * The mediation SDK's hidden strings. The first commit emptied their encoded forms, so there is
 * nothing to decode: a string is handed back as it is given (see the README).
 */
public class StringDecoder {

    public static String decode(String encoded) {
        return encoded;
    }
}
