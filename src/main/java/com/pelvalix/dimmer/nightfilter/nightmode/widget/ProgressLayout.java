/*
 * Draws a slider track along the bottom of a FrameLayout, on top of its children, with a filled
 * part up to the current progress and a bitmap thumb centred there, and lets the user drag that
 * thumb sideways. Progress is kept as a float fraction of the width. dispatchDraw turns it into
 * pixels and records where the thumb landed in thumbBounds, which onInterceptTouchEvent and
 * onTouchEvent then use for hit tests. A touch move past the system touch slop rewrites progress
 * from the finger's x and reports it to the listener as an integer from 0 to 100, while
 * setProgress changes it without calling the listener.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.pelvalix.dimmer.nightfilter.nightmode.R;

public class ProgressLayout extends FrameLayout {

    public static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#256fc6");
    public static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#64000000");

    /**
     * The value is passed as (int) (progress * 100), so it is truncated, not rounded: a fraction
     * of 0.999 arrives as 99.
     */
    public interface OnProgressChangedListener {

        /**
         * <p>Notification that the progress level has changed.</p>
         *
         * @param progress the current progress level. This will be between 0 and 100.
         */
        void onProgressChanged(int progress);
    }

    /**
     * Drawn at the progress point. When null, no thumb is drawn and thumbBounds keeps the
     * rectangle from the last draw that had one.
     */
    private Bitmap thumb;

    /**
     * Fraction of the view's width, where 0 is the left edge and 1 the right.
     * updateProgressFromEvent clamps it to that range, while setProgress stores its argument
     * divided by 100 as given.
     */
    private float progress;
    private Paint progressPaint;
    private int progressBackgroundColor = DEFAULT_PROGRESS_COLOR;

    private Paint progressBackgroundPaint;
    private int progressColor = DEFAULT_BACKGROUND_COLOR;
    private float strokeWidth;
    private Paint thumbPaint;
    private RectF thumbBounds;
    private OnProgressChangedListener onProgressChangedListener;
    private int touchSlop;
    /**
     * Becomes true once a move passes touchSlop and stays true until the finger lifts, so later
     * moves keep updating even if the finger drifts back near touchDownX.
     */
    private boolean moved = false;
    private float touchDownX;
    /**
     * Set only by an ACTION_DOWN inside the thumb's vertical band. While it is true, onTouchEvent
     * returns true and so keeps receiving the rest of the gesture.
     */
    private boolean dragging = false;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The paints must exist before setProgress(50) asks for a redraw. The stroke width is set on
     * them last, once the 10 dp width has been converted to pixels.
     */
    private void init() {
        progressBackgroundPaint = new Paint();
        progressBackgroundPaint.setAntiAlias(true);
        progressBackgroundPaint.setColor(progressBackgroundColor);
        progressBackgroundPaint.setStyle(Paint.Style.FILL);
        progressBackgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbBounds = new RectF();
        setProgress(50);
        // The cast requires alpha_thumb_on to resolve to a bitmap drawable; any other drawable
        // type fails here with a ClassCastException.
        thumb = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.alpha_thumb_on)).getBitmap();
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        progressBackgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float top = getHeight() - strokeWidth / 2.0f - getPaddingBottom();
        float offset = strokeWidth / 2.0f;
        float start = offset;
        float pivotEnd = getWidth() - offset;
        // Round caps reach half a stroke past each end point, so insetting both ends by offset
        // makes the track cover exactly 0 to getWidth().
        canvas.drawLine(start, top, pivotEnd, top, progressBackgroundPaint);
        // Ends half a stroke before the progress point so its round cap stops on it: width 400,
        // progress 0.5 and offset 10 give an end at 190 and a cap reaching 200.
        canvas.drawLine(start, top, Math.max(getWidth() * progress - offset, 0.0f), top, progressPaint);
        // These rectangles fill the upper half of the stroke at each end, squaring off the top
        // corners of the round caps.
        canvas.drawRect(0.0f, top - strokeWidth / 2, strokeWidth, top, progressPaint);
        canvas.drawRect(getWidth() - strokeWidth, top - strokeWidth / 2, getWidth(), top, progressBackgroundPaint);

        if (thumb != null) {
            float left = getWidth() * progress - thumb.getWidth() / 2.0f;
            top = getHeight() - strokeWidth / 2.0f - thumb.getHeight() / 2.0f - getPaddingBottom();
            // keep at least a third of the thumb visible at either end
            final float gap = thumb.getWidth() * (2.0f / 3.0f);
            final float inset = thumb.getWidth() * (1.0f / 3.0f);
            float maxLeft = getWidth() - gap;
            float minLeft = -inset;
            // With width 400 and a 60 px thumb, left is clamped to the range -20 to 360. At
            // progress 0, the centred left of -30 becomes -20, which leaves 40 px of the thumb on
            // screen.
            left = Math.max(Math.min(left, maxLeft), minLeft);
            // Stored for the touch handlers, so hit tests only match the thumb after at least one
            // draw.
            thumbBounds.set(left, top, left + thumb.getWidth(), top + thumb.getHeight());
            canvas.drawBitmap(thumb, left, top, thumbPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (thumbBounds.contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the y range is checked, so a press anywhere across the width at the thumb's
                // height starts a drag.
                if (event.getY() <= thumbBounds.bottom && event.getY() >= thumbBounds.top) {
                    dragging = true;
                    touchDownX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                dragging = false;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking the gesture over while the finger moves;
                // ACTION_UP and ACTION_CANCEL withdraw that request.
                getParent().requestDisallowInterceptTouchEvent(true);
                float curX = event.getX();
                // With a slop of 16 px and a press at x 100, a move to 110 is ignored, and a move
                // to 120 sets the progress and marks moved.
                if ((moved || Math.abs(curX - touchDownX) > touchSlop)) {
                    updateProgressFromEvent(event);
                    moved = true;
                }

                break;
        }
        return (dragging) || super.onTouchEvent(event);
    }

    private void updateProgressFromEvent(MotionEvent event) {
        final float oldProgress = progress;
        // dispatchDraw centres the thumb on getWidth() * progress, so the finger's x over the
        // width puts the thumb under the finger.
        progress = event.getX() / getWidth();
        // Example: width 400 and x 500 give 1.25, clamped to 1.0. Because the callback below only
        // fires on a change, pushing past either end sends it once, not once per event.
        progress = Math.min(progress, 1.0f);
        progress = Math.max(progress, 0);
        if (oldProgress != progress) {
            invalidate();
            if (onProgressChangedListener != null) {
                onProgressChangedListener.onProgressChanged((int) (progress * 100));
            }
        }
    }

    /**
     * Returns the current progress, between 0 and 100.
     */
    public int getProgress() {
        // Truncates like the listener value: a stored 0.537 returns 53.
        return (int) (progress * 100);
    }

    /**
     * Set the current progress to the specified value.
     *
     * @param progress the new progress, between 0 and 100
     */
    public void setProgress(int progress) {
        // Divides as a float, so 37 becomes 0.37. The listener is not called, and the value is not
        // clamped.
        this.progress = progress * 1.0f / 100;
        invalidate();
    }

    public Bitmap getThumb() {
        return thumb;
    }

    /**
     * Passing null hides the thumb from the next draw on.
     */
    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
        invalidate();
    }

    public OnProgressChangedListener getOnProgressChangedListener() {
        return onProgressChangedListener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    public int getProgressBackgroundColor() {
        return progressBackgroundColor;
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
        // The paint is updated along with the field, since dispatchDraw only reads the paints.
        progressBackgroundPaint.setColor(progressBackgroundColor);
        invalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(progressColor);
        invalidate();
    }


}
