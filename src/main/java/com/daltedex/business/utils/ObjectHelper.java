package com.daltedex.business.utils;

/**
 * Argument checks.
 */
public class ObjectHelper {

    /**
     * Returns the object, so the check fits inside an assignment.
     */
    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
