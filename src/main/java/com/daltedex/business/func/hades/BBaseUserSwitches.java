package com.daltedex.business.func.hades;

import com.android.utils.hades.a.d;

/**
 * The host's per-user switches for the hades SDK, set through HadesManager.setUserSwitches.
 */
public class BBaseUserSwitches implements d {
}
