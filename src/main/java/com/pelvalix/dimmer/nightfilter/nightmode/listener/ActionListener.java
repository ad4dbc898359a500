/*
 * Declares one no-argument callback that implementers run when notified.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.listener;

public interface ActionListener {
    void onAction();
}
