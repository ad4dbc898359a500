/*
 * Scales the covered text by textScale and lifts its baseline by half the unscaled ascent, doing
 * the same in measuring and drawing so both agree.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.widget;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class ScaledBaselineSpan extends MetricAffectingSpan {
    private final float textScale;

    public ScaledBaselineSpan(float textScale) {
        this.textScale = textScale;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Read before resizing, so the shift follows the original size; ascent is negative, so an
        // ascent of -20 gives baselineShift -10, raising the text.
        float ascent = paint.ascent();

        paint.setTextSize(paint.getTextSize() * textScale);

        // 按原字号 ascent 的一半上移基线
        paint.baselineShift += (int) (ascent / 2);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        float ascent = paint.ascent();

        paint.setTextSize(paint.getTextSize() * textScale);

        paint.baselineShift += (int) (ascent / 2);
    }
}
