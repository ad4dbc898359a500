package com.pelvalix.dimmer.nightfilter.nightmode.activity;

import com.daltedex.business.func.debug.BBaseTestActivity;

/**
 * The SDK's debug screen, opened from the main screen's toolbar in debug builds.
 */
public class TestActivity extends BBaseTestActivity {
}
