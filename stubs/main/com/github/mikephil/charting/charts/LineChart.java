package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Stands in for MPAndroidChart 3.0's LineChart (served only for AndroidX): draws its data sets as
 * lines (optionally filled below) over grid lines, with the x labels and the left and right y
 * labels given by the axes' formatters, and the legend when enabled. It takes no gestures, so the
 * gesture switches are accepted and change nothing (the callers turn them all off).
 */
public class LineChart extends View {

    /** The axes are split into about this many round intervals. */
    private static final int Y_LABEL_COUNT = 5;
    private static final int X_LABEL_COUNT = 6;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * Never drawn by this stub, while MPAndroidChart draws an enabled description's text in the
     * chart's lower right corner.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("#.#");
    private final float density;
    private LineData data;
    private float extraBottomOffset;
    /** Share of each y value drawn, raised from 0 to 1 by animateY. */
    private float phaseY = 1f;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Extra space in dp under the chart.
     */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Grows the lines up from the bottom over the given time.
     */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where MPAndroidChart shows its no-data text.
        if (data == null) {
            return;
        }
        float gap = 5 * density;
        float yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : data.getYMin();
        float ySpan = data.getYMax() - yMin;
        float yInterval = roundInterval(ySpan / Y_LABEL_COUNT);
        // The axis reaches the first whole interval at or above the highest value.
        int ySteps = ySpan > 0 ? Math.max(1, (int) Math.ceil(ySpan / yInterval - 1e-4))
                : Y_LABEL_COUNT;
        float yTop = yMin + yInterval * ySteps;
        float xMin = data.getXMin();
        float xRange = Math.max(data.getXMax() - xMin, 1f);
        float xInterval = roundInterval(xRange / X_LABEL_COUNT);
        float xFirst = (float) Math.ceil(xMin / xInterval - 1e-4) * xInterval;
        int xLabels = (int) Math.floor((xMin + xRange - xFirst) / xInterval + 1e-4) + 1;

        float left = getPaddingLeft() + gap + labelWidth(axisLeft, yMin, yInterval, ySteps);
        float right = getWidth() - getPaddingRight() - gap
                - labelWidth(axisRight, yMin, yInterval, ySteps);
        setTextStyle(xAxis);
        float xLabelHeight = xAxis.isEnabled() ? textHeight() + xAxis.getYOffset() * density : 0;
        if (xAxis.isEnabled() && !axisRight.isEnabled()) {
            // The last x label, centred on the chart's right edge, needs half its width beside it.
            right -= textPaint.measureText(
                    xAxis.getFormattedLabel(xFirst + (xLabels - 1) * xInterval)) / 2;
        }
        boolean xOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float top = getPaddingTop() + gap + (xOnTop ? xLabelHeight : 0);
        float bottom = getHeight() - getPaddingBottom() - gap - extraBottomOffset * density
                - (xOnTop ? 0 : xLabelHeight);
        if (legend.isEnabled()) {
            setTextStyle(legend);
            bottom -= textHeight() + gap;
        }
        float xScale = (right - left) / xRange;
        float yScale = (bottom - top) / (yTop - yMin);

        // Grid lines and axis lines first, the data over them, the labels last.
        for (int i = 0; i < xLabels && xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled(); i++) {
            float px = left + (xFirst + i * xInterval - xMin) * xScale;
            drawLine(canvas, xAxis.getGridColor(), 1, px, top, px, bottom);
        }
        for (int i = 0; i <= ySteps && axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled(); i++) {
            float py = bottom - i * yInterval * yScale;
            drawLine(canvas, axisLeft.getGridColor(), 1, left, py, right, py);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float py = xOnTop ? top : bottom;
            drawLine(canvas, xAxis.getAxisLineColor(), density, left, py, right, py);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            drawLine(canvas, axisLeft.getAxisLineColor(), density, left, top, left, bottom);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            drawLine(canvas, axisRight.getAxisLineColor(), density, right, top, right, bottom);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawZeroLineEnabled() && yMin <= 0 && yTop >= 0) {
            float py = bottom + yMin * yScale;
            drawLine(canvas, axisLeft.getZeroLineColor(), axisLeft.getZeroLineWidth(), left, py,
                    right, py);
        }

        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, left, top, right, bottom, xMin, xScale, yMin, yScale);
        }

        if (xAxis.isEnabled()) {
            setTextStyle(xAxis);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float baseline = xOnTop ? top - xAxis.getYOffset() * density - textPaint.descent()
                    : bottom + xAxis.getYOffset() * density - textPaint.ascent();
            for (int i = 0; i < xLabels; i++) {
                float x = xFirst + i * xInterval;
                canvas.drawText(xAxis.getFormattedLabel(x), left + (x - xMin) * xScale, baseline,
                        textPaint);
            }
        }
        drawYLabels(canvas, axisLeft, Paint.Align.RIGHT, left - gap, bottom, yMin, yInterval,
                ySteps, yScale);
        drawYLabels(canvas, axisRight, Paint.Align.LEFT, right + gap, bottom, yMin, yInterval,
                ySteps, yScale);
        if (legend.isEnabled()) {
            drawLegend(canvas, getPaddingLeft() + gap, bottom + xLabelHeight + gap);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float left, float top, float right,
                             float bottom, float xMin, float xScale, float yMin, float yScale) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path path = new Path();
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < entries.size(); i++) {
            float x = left + (entries.get(i).getX() - xMin) * xScale;
            float y = bottom - (entries.get(i).getY() * phaseY - yMin) * yScale;
            if (i == 0) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float middle = prevX + (x - prevX) / 2;
                path.cubicTo(middle, prevY, middle, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(prevX, bottom);
            fill.lineTo(left + (entries.get(0).getX() - xMin) * xScale, bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                fillPaint.setColor(set.getFillColor());
                canvas.drawPath(fill, fillPaint);
            }
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(path, linePaint);

        fillPaint.setColor(set.getColor());
        textPaint.setColor(set.getColor());
        textPaint.setTextSize(9 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : entries) {
            float x = left + (e.getX() - xMin) * xScale;
            float y = bottom - (e.getY() * phaseY - yMin) * yScale;
            if (set.isDrawCirclesEnabled()) {
                canvas.drawCircle(x, y, 4 * density, fillPaint);
            }
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(valueFormat.format(e.getY()), x, y - 5 * density, textPaint);
            }
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, Paint.Align align, float x, float bottom,
                             float yMin, float interval, int steps, float yScale) {
        if (!axis.isEnabled()) {
            return;
        }
        setTextStyle(axis);
        textPaint.setTextAlign(align);
        float centre = (textPaint.ascent() + textPaint.descent()) / 2;
        int last = axis.isDrawTopYLabelEntryEnabled() ? steps : steps - 1;
        for (int i = 0; i <= last; i++) {
            canvas.drawText(axis.getFormattedLabel(yMin + i * interval), x,
                    bottom - i * interval * yScale - centre, textPaint);
        }
    }

    private void drawLegend(Canvas canvas, float x, float top) {
        setTextStyle(legend);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float size = textHeight();
        for (LineDataSet set : data.getDataSets()) {
            fillPaint.setColor(set.getColor());
            canvas.drawRect(x, top + size / 4, x + size / 2, top + size * 3 / 4, fillPaint);
            x += size;
            canvas.drawText(set.getLabel(), x, top - textPaint.ascent(), textPaint);
            x += textPaint.measureText(set.getLabel()) + size;
        }
    }

    /**
     * Width of the widest label of a y axis, plus a gap; 0 when the axis is off.
     */
    private float labelWidth(YAxis axis, float yMin, float interval, int steps) {
        if (!axis.isEnabled()) {
            return 0;
        }
        setTextStyle(axis);
        float width = 0;
        for (int i = 0; i <= steps; i++) {
            width = Math.max(width, textPaint.measureText(axis.getFormattedLabel(yMin + i * interval)));
        }
        return width + 5 * density;
    }

    private void drawLine(Canvas canvas, int color, float width, float x1, float y1, float x2,
                          float y2) {
        linePaint.setColor(color);
        linePaint.setStrokeWidth(width);
        canvas.drawLine(x1, y1, x2, y2, linePaint);
    }

    private void setTextStyle(ComponentBase component) {
        textPaint.setTextSize(component.getTextSize() * density);
        textPaint.setColor(component.getTextColor());
    }

    private float textHeight() {
        return textPaint.descent() - textPaint.ascent();
    }

    /**
     * The raw interval rounded up to 1, 2 or 5 times a power of ten, e.g. 0.23 gives 0.5; a raw
     * interval of 0 (no spread in the data) gives 0.2, so a flat line gets an axis 1 high.
     */
    private static float roundInterval(float raw) {
        if (raw <= 0) {
            return 0.2f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / magnitude;
        step = step <= 1 ? 1 : step <= 2 ? 2 : step <= 5 ? 5 : 10;
        return (float) (step * magnitude);
    }
}
