package com.pelvalix.dimmer.nightfilter.nightmode.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing the progress of one exercise stage: a faint full ring with the done share drawn
 * over it clockwise from the top, e.g. progress 0.25 of max 1 is a quarter arc.
 */
public class CircleSegmentProgressBar extends View {

    /**
     * Alpha of the faint ring under the arc, out of 255.
     */
    private static final int TRACK_ALPHA = 60;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private float max = 100f;
    private float progress;

    public CircleSegmentProgressBar(Context context) {
        this(context, null);
    }

    public CircleSegmentProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // Starts grey. The track takes the same colour at TRACK_ALPHA.
        setProgressColor(0xff888888);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        trackPaint.setColor(color);
        // setColor also replaces the alpha, so the alpha must be set after it.
        trackPaint.setAlpha(TRACK_ALPHA);
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The stroke is a tenth of the square's side; for example, 200 px gives 20 px.
        float stroke = size / 10f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Insetting by half the stroke keeps the whole stroke inside the square.
        ringBounds.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2,
                top + size - stroke / 2);
        canvas.drawOval(ringBounds, trackPaint);
        // A max of 0 or less draws no arc. The share is clamped to 0..1, so 150 of 100 draws a
        // full ring and a negative value draws none.
        float share = max > 0 ? Math.max(0f, Math.min(1f, progress / max)) : 0f;
        if (share > 0) {
            // -90 degrees is the top. A positive sweep runs clockwise.
            canvas.drawArc(ringBounds, -90, 360 * share, false, progressPaint);
        }
    }
}
