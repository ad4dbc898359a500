package com.pelvalix.dimmer.nightfilter.nightmode.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelvalix.dimmer.nightfilter.nightmode.R;

/**
 * Filled circle as large as the view allows, in the theme's primary colour unless set; the scan
 * screens move it out and then bring it back or fade it away.
 */
public class CircleView extends View {

    private static final long ANIM_DURATION = 700;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue primary = new TypedValue();
        // With resolveRefs true, data holds the resolved colour value itself.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        paint.setColor(primary.data);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Moves the circle back to where it was laid out, whole and opaque.
     */
    public void reset() {
        // animate() returns the view's one shared animator, so clearing the listener drops any
        // listener left by an earlier animation.
        animate().translationX(0).translationY(0).alpha(1).scaleX(1).scaleY(1)
                .setDuration(ANIM_DURATION).setListener(null).start();
    }

    /**
     * Shrinks and fades the circle away where it is.
     */
    public void disappear() {
        // Scales toward the pivot, which is the view's centre unless changed.
        animate().alpha(0).scaleX(0).scaleY(0).setDuration(ANIM_DURATION).setListener(null).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the smaller content side; for example, 300x200 gives 100.
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, paint);
    }
}
