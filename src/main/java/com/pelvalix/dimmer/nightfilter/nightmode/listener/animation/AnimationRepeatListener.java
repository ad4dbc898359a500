package com.pelvalix.dimmer.nightfilter.nightmode.listener.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for callers that only act on each repeat.
 */
public abstract class AnimationRepeatListener extends AnimatorListenerAdapter {

    /**
     * Made abstract again so subclasses must implement it. The other callbacks stay empty.
     */
    @Override
    public abstract void onAnimationRepeat(Animator animation);
}
