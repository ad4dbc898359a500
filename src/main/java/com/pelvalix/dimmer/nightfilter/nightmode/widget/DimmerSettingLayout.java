package com.pelvalix.dimmer.nightfilter.nightmode.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Bottom brightness panel of the main screen. It is always getMaxHeight() tall: a handle strip of
 * getMinHeight() on top, its children below. Collapsed, the screen shifts it down by the
 * difference so only the strip shows; the strip's chevron points up while collapsed and down
 * while expanded.
 */
public class DimmerSettingLayout extends LinearLayout {

    private static final int MIN_HEIGHT_DP = 48;
    private static final int MAX_HEIGHT_DP = 168;
    private static final long ANIM_DURATION = 500;

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts collapsed, matching openness 0.
     */
    private boolean collapsed = true;
    /**
     * 0 while collapsed, 1 while expanded, in between while the chevron turns.
     */
    private float openness;
    private ValueAnimator animator;

    public DimmerSettingLayout(Context context) {
        this(context, null);
    }

    public DimmerSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw unless this is cleared, so the chevron would not be drawn.
        setWillNotDraw(false);
        // Children are laid out below the handle strip.
        setPadding(getPaddingLeft(), getPaddingTop() + getMinHeight(), getPaddingRight(),
                getPaddingBottom());
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeCap(Paint.Cap.ROUND);
        handlePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        handlePaint.setColor(0x99888888);
    }

    /**
     * Full height of the panel in pixels.
     */
    public static int getMaxHeight() {
        // Uses the system density rather than a view's, so these statics work without an instance.
        return dpToPx(MAX_HEIGHT_DP);
    }

    /**
     * Height in pixels of the handle strip, all that shows while collapsed.
     */
    public static int getMinHeight() {
        return dpToPx(MIN_HEIGHT_DP);
    }

    private static int dpToPx(int dp) {
        // For example, 48 dp at density 2.75 gives 132 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void expand() {
        collapsed = false;
        turnHandle(1f);
    }

    public void collapse() {
        collapsed = true;
        turnHandle(0f);
    }

    private void turnHandle(float target) {
        // Cancelling first stops two animators from writing openness at once.
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the current openness lets a reversal mid-turn continue without a jump.
        animator = ValueAnimator.ofFloat(openness, target).setDuration(ANIM_DURATION);
        animator.addUpdateListener(animation -> {
            openness = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always getMaxHeight() whatever the parent offers. Collapsing is done by
        // shifting the panel, not resizing it.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(getMaxHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float centreY = getMinHeight() / 2f;
        // The arms span two thirds of the strip's height in width.
        float halfWidth = getMinHeight() / 3f;
        // The chevron's tip sits above its arms when collapsed (1) and below when expanded (-1).
        float tipRise = getMinHeight() / 8f * (1 - 2 * openness);
        // tipRise is min/8 at openness 0, 0 (a flat line) at 0.5, and -min/8 at 1.
        canvas.drawLine(centreX - halfWidth, centreY + tipRise, centreX, centreY - tipRise,
                handlePaint);
        canvas.drawLine(centreX, centreY - tipRise, centreX + halfWidth, centreY + tipRise,
                handlePaint);
    }
}
