package com.github.mikephil.charting.data;

/**
 * Stands in for MPAndroidChart 3.0's Entry (served only for AndroidX): one point of a data set.
 */
public class Entry {

    /**
     * Fixed once made; the library's Entry lets x and y be set later.
     */
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
