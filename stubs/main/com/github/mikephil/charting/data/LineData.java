package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/**
 * Stands in for MPAndroidChart 3.0's LineData (served only for AndroidX): the lines of a chart,
 * drawn in the order given, and the range of their points.
 */
public class LineData {

    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public float getXMin() {
        return bound(true, false);
    }

    public float getXMax() {
        return bound(true, true);
    }

    public float getYMin() {
        return bound(false, false);
    }

    public float getYMax() {
        return bound(false, true);
    }

    /**
     * Lowest or highest x or y over all points; 0 when there are none.
     */
    private float bound(boolean x, boolean max) {
        // Worked out on every call, so later changes to the entries show at once. MPAndroidChart
        // caches these until notifyDataChanged, and gives the float extremes for no points.
        float result = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        boolean any = false;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getEntries()) {
                float v = x ? e.getX() : e.getY();
                result = max ? Math.max(result, v) : Math.min(result, v);
                any = true;
            }
        }
        return any ? result : 0f;
    }
}
