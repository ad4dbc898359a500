package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart 3.0's Legend (served only for AndroidX): when enabled, the chart
 * draws each data set's colour and label under the chart.
 */
public class Legend extends ComponentBase {
}
