package com.pelvalix.dimmer.nightfilter.nightmode.activity;

import com.daltedex.business.func.material.exit.BBaseExitProgressActivity;

/**
 * The app's short exit screen after the main screen's exit material.
 */
public class ExitProgressActivity extends BBaseExitProgressActivity {
}
