/*
 * Translates the animated view once around a circle of radius pixels per run; each frame sets a
 * pure translation relative to the view's laid-out position.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 沿圆周运动的平移动画
 */
public class OrbitAnimation extends Animation {
    private int radius;

    public OrbitAnimation(int radius) {
        this.radius = radius;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Progress 0 gives offset (radius, 0); progress 0.25 gives angle π/2 and offset (0,
        // radius), straight below the circle's centre, since screen y grows downward.
        double angle = interpolatedTime * 2 * Math.PI;
        float x = (float) (radius * Math.cos(angle));
        float y = (float) (radius * Math.sin(angle));
        //相对于初始位置的相对位置
        t.getMatrix().setTranslate(x, y);
    }
}
