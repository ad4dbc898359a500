package com.daltedex.business.func.hades;

import com.android.utils.hades.sdk.UserSwitches;

/**
 * The host's per-user switches for the hades SDK, set through HadesManager.setUserSwitches.
 */
public class BBaseUserSwitches implements UserSwitches {
}
