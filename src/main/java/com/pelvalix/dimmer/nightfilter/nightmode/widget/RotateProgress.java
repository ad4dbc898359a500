/*
 * Draws a ring of short tick lines, one every stepAngle degrees around the view's centre,
 * optionally with a filled circle. When idle, all ticks share the paint's alpha. While animating,
 * the ring is turned by currentRotation steps and the ticks fade around it, giving a spinning
 * tail. startSpinning() runs a background thread that advances currentRotation every 25 ms and
 * posts redraws until the volatile animating flag is cleared. Without an exact size in the layout,
 * the view measures 100 by 100 px.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DensityUtils;

public class RotateProgress extends View {

    /**
     * Field initialisers run after the super constructor, so getContext() is already set here. The
     * value is 9 dp converted to pixels.
     */
    public final float defaultLineLength = DensityUtils.dpToPx(getContext(), 9.0f);
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Plain pixels, not dp, so the ticks look thinner on denser screens.
     */
    private float strokeWidth = 7;
    private float lineLength = defaultLineLength;
    /**
     * Degrees between ticks: 4 gives 360 / 4 = 90 ticks.
     */
    private int stepAngle = 4;
    /**
     * Counted in ticks, not degrees, and kept between 0 and 89 by the modulo in startSpinning().
     */
    private int currentRotation = 0;
    /**
     * Volatile: the spinning thread reads what the UI thread sets.
     */
    private volatile boolean animating;
    private boolean showBackgroundCircle;
    private int paintColor;

    public RotateProgress(Context context) {
        this(context, null);
    }

    public RotateProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RotateProgress);
        showBackgroundCircle = arr.getBoolean(R.styleable.RotateProgress_rpBackgroundCircle, false);
        paintColor = arr.getColor(R.styleable.RotateProgress_rpTickColor, ContextCompat.getColor(getContext(), R.color.colorPrimary));
        arr.recycle();

        // Runs after the attributes are read, since both paints take paintColor.
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(paintColor);
        strokePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(paintColor);
        fillPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animating) {
            drawRotatingLines(canvas);
        } else {
            drawLines(canvas);
        }
    }

    private void drawLines(Canvas canvas) {
        // The 90 rotations add up to a full turn. save and restore keep them from moving the
        // circle drawn afterwards.
        canvas.save();

        for (int i = 0; i < 360 / stepAngle; i++) {
            canvas.rotate(-stepAngle, getWidth() / 2, getHeight() / 2);

            // Each tick sits at the horizontal centre and runs lineLength from the top padding
            // toward the top edge.
            canvas.drawLine(getWidth() / 2, getPaddingTop(), getWidth() / 2, getPaddingTop() - lineLength, strokePaint);
        }

        canvas.restore();
        // Drawn after the ticks, so it covers any tick that falls inside its 57 dp radius.
        if (showBackgroundCircle) {
            //画背景圆
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, DensityUtils.dpToPx(getContext(), 57.0f), fillPaint);
        }
    }

    private void drawRotatingLines(Canvas canvas) {
        canvas.save();

        // Turns the whole ring by the animation step first: a currentRotation of 10 turns it 40
        // degrees.
        canvas.rotate(stepAngle * currentRotation, getWidth() / 2, getHeight() / 2);

        for (int i = 0; i < 360 / stepAngle; i++) {
            // Alpha falls with each tick: i 0 gives 255, i 45 gives 127 and i 89 gives 2, so the
            // ring fades from solid to nearly clear.
            strokePaint.setAlpha((int) (((360 - stepAngle * i) / 360.0f) * 255));
            canvas.rotate(-stepAngle, getWidth() / 2, getHeight() / 2);
            canvas.drawLine(getWidth() / 2, getPaddingTop(), getWidth() / 2, getPaddingTop() - lineLength, strokePaint);
        }

        canvas.restore();

        if (showBackgroundCircle) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, DensityUtils.dpToPx(getContext(), 57.0f), fillPaint);
        }
    }

    public void setPaintColor(int color) {
        strokePaint.setColor(color);
        fillPaint.setColor(color);
        invalidate();
    }

    public void startSpinning() {
        // Calling this again while already spinning starts no second thread.
        if (animating) {
            return;
        }
        animating = true;
        // The loop runs on its own thread, so it redraws through postInvalidate(), which may be
        // called off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (animating) {
                    // Moves two ticks, or 8 degrees, every 25 ms and wraps at 90: from 88 it goes
                    // to 0.
                    currentRotation = (currentRotation + 2) % (360 / stepAngle);
                    postInvalidate();
                    try {
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }).start();
    }

    /**
     * Clearing the flag ends the spin loop after its current sleep. Setting it true here switches
     * onDraw to the fading ring without starting the thread, so nothing turns.
     */
    public void setAnimStart(boolean animating){
        this.animating = animating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureSize(100, widthMeasureSpec),
                measureSize(100, heightMeasureSpec));
    }

    /**
     * Only an EXACTLY spec is honoured. AT_MOST and UNSPECIFIED both give defaultSize, so
     * wrap_content yields 100 px even when the parent allows less.
     */
    public int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

}
