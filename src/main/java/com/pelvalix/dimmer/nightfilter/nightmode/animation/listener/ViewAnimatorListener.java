package com.pelvalix.dimmer.nightfilter.nightmode.animation.listener;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;

/**
 * ViewCompat animation listener whose start, end and cancel callbacks do nothing unless
 * overridden.
 */
public abstract class ViewAnimatorListener extends ViewPropertyAnimatorListenerAdapter {
}
