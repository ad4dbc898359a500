package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart 3.0's Description (served only for AndroidX): the chart's
 * description text; no caller gives one, so only its switch is kept.
 */
public class Description extends ComponentBase {
}
