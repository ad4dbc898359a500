/*
 * Shows a ball bitmap hanging on a line in an overlay window and drops it with a bounce again and
 * again. The constructor prepares paints and the bitmap, then the window parameters. show() adds
 * the view, and attaching starts startBounce, which grows the window to a quarter of the screen
 * height and animates position downward. When that ends, startReturn animates back to
 * restPosition, shrinks the window and posts restartRunnable after idleDelay, closing the loop.
 * position is shared by both animators and onDraw, and detaching cancels the animators and pending
 * posts.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.widget;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.daltedex.business.utils.Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.listener.animation.AnimationEndListener;

public class SilentBallView extends View {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public int screenWidth;

    public int screenHeight;

    public int screenOrientation;

    private Paint linePaint;

    private Paint bitmapPaint;

    private Bitmap ballBitmap;
    private Path linePath;

    /**
     * Field initializers run after the View super constructor, so getContext() already returns the
     * context here.
     */
    private int strokeWidth = Utils.dp2px(getContext(), 2.0F);

    private int lineColor = Color.parseColor("#FFEF9E");

    private int bitmapWidth;
    private int bitmapHeight;


    private float[] position;
    private float[] restPosition;

    /**
     * 1000 × 60 × 30 = 1,800,000 ms, the 30 minute pause between a return and the next drop.
     */
    private int idleDelay = 1000 * 60 * 30;

    public SilentBallView(Context context) {
        this(context, null);
    }

    public SilentBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SilentBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initDrawing must run first: initWindow sizes the window from bitmapWidth and
        // bitmapHeight, which stay 0 until the bitmap is decoded.
        initDrawing();
        initWindow();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before any animator update there is no position, so the ball is drawn at the window's
        // top-left corner.
        if (position == null) {
            position = new float[]{0, 0};
        }
        drawBall(canvas);
    }

    private void drawBall(Canvas canvas) {
        if (linePath == null) {
            linePath = new Path();
        }
        linePath.reset();
        linePath.moveTo(bitmapWidth / 2, 0);
        // The line runs from the top edge at half the bitmap width to position offset by half
        // bitmapHeight on both axes; the bitmap is drawn after it and covers the line's end.
        linePath.lineTo(position[0] + bitmapHeight / 2, position[1] + bitmapHeight / 2);
        canvas.drawPath(linePath, linePaint);
        canvas.drawBitmap(ballBitmap, position[0], position[1], bitmapPaint);
    }

    private void initDrawing() {
        linePaint = new Paint();
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(lineColor);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        ballBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.silentball);
        bitmapWidth = ballBitmap.getWidth();
        bitmapHeight = ballBitmap.getHeight();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            restPosition = new float[]{0, 0};
        } else {
            // From KitKat on, the rest position sits half a bitmap above the window top, so a
            // window bitmapHeight/2 tall shows only the ball's lower half.
            restPosition = new float[]{0, -bitmapHeight / 2};
        }
    }


    /**
     * 下跳动画
     */
    ValueAnimator bounceAnimator;

    /**
     * 归位动画
     */
    ValueAnimator returnAnimator;

    public void startBounce() {
        // The window is enlarged before animating so the falling ball is not clipped; for example,
        // screenHeight 1920 gives a window 480 px tall.
        layoutParams.height = screenHeight / 4;
        windowManager.updateViewLayout(this, layoutParams);

        float[] start = restPosition;
        // End y puts the bitmap's bottom at the window's bottom: with bitmapHeight 120 it is 480 -
        // 120 = 360.
        float[] end = new float[]{0, screenHeight / 4 - bitmapHeight};
        bounceAnimator = ValueAnimator.ofObject(new FloatArrayEvaluator(), start, end);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                position = (float[]) animator.getAnimatedValue();//获取当前动画Value值
                invalidate(); // 刷新View
            }
        });

        bounceAnimator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startReturn();
            }
        });

        bounceAnimator.setDuration(3000);
        bounceAnimator.setInterpolator(new BounceInterpolator());
        bounceAnimator.start();
    }


    private void startReturn() {
        // Starts from wherever the bounce last left position, so the return begins without a jump.
        float[] start = position;
        float[] end = restPosition;
        returnAnimator = ValueAnimator.ofObject(new FloatArrayEvaluator(), start, end);
        returnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                position = (float[]) animator.getAnimatedValue();//获取当前动画Value值
                invalidate(); // 刷新View
            }
        });
        returnAnimator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Shrinks the window once the ball is at rest: bitmapHeight tall before KitKat,
                // where the rest position is 0, and half that from KitKat on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    layoutParams.height = bitmapHeight;
                } else {
                    layoutParams.height = bitmapHeight / 2;
                }
                windowManager.updateViewLayout(SilentBallView.this, layoutParams);
                // Schedules the next drop after idleDelay; onDetachedFromWindow clears this post.
                handler.postDelayed(restartRunnable, idleDelay);
            }
        });
        returnAnimator.setDuration(800);
        returnAnimator.setInterpolator(new DecelerateInterpolator());
        returnAnimator.start();
    }

    /**
     * Interpolates both coordinates linearly into a new array, so start and end are never
     * modified; start (0,-60) and end (0,360) at fraction 0.5 give (0,150).
     */
    public class FloatArrayEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            float[] start = (float[]) startValue;
            float[] end = (float[]) endValue;
            float[] result = new float[]{start[0] + (end[0] - start[0]) * fraction, start[1] + (end[1] - start[1]) * fraction};
            return result;
        }
    }

    /**
     * Bound to the looper of the thread that constructs the view, which is where restartRunnable
     * runs.
     */
    Handler handler = new Handler();
    Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            startBounce();
        }
    };

    private void initWindow() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenOrientation = getContext().getResources().getConfiguration().orientation;

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // With START|TOP gravity, x and y are offsets from the top-left corner, so the window
        // starts two thirds across the screen (x 720 on a 1080 px screen) at y 0.
        layoutParams.x = screenWidth * 2 / 3;
        layoutParams.width = bitmapWidth;
        layoutParams.height = bitmapHeight / 2;

        // The window never takes key focus and is laid out against the whole screen rather than
        // inside its decorations.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.format = PixelFormat.TRANSPARENT;
    }

    public void show() {
        // getWindowVisibility() is GONE while the view is not in a window, so an attached view is
        // updated and a detached one is added; failures are printed and swallowed.
        if (getWindowVisibility() != GONE) {
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            try {
                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void hide() {
        if (getWindowVisibility() != GONE) {
            try {
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Back to the place initWindow gives it, two thirds across, for the next show.
            layoutParams.x = screenWidth * 2 / 3;
            layoutParams.y = 0;
        }
    }


    /**
     * 是否由本 View 处理转屏，默认不处理
     */
    private boolean dealConfigChange = false;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dealConfigChange) {
            if (screenOrientation != newConfig.orientation) {
                // The position is kept as a fraction of the screen: x 720 on a width of 1080 is
                // 0.667, which becomes 1280 on a 1920 px width.
                float percentX = (layoutParams.x * 1f / screenWidth);
                float percentY = layoutParams.y * 1f / screenHeight;
                // 重新获取屏幕宽高
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                screenHeight = getResources().getDisplayMetrics().heightPixels;
                layoutParams.x = (int) (screenWidth * percentX);
                layoutParams.y = (int) (screenHeight * percentY);
                screenOrientation = newConfig.orientation;
                windowManager.updateViewLayout(this, layoutParams);
            }
        }
    }

    public void setDealConfigChange(boolean dealConfigChange) {
        this.dealConfigChange = dealConfigChange;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each time show() adds the view, a new drop begins at once.
        startBounce();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != bounceAnimator) {
            bounceAnimator.cancel();
        }
        if (null != returnAnimator) {
            returnAnimator.cancel();
        }
        // Removes every pending post on this handler, including restartRunnable, so no later
        // restart fires.
        handler.removeCallbacksAndMessages(null);
    }

}
