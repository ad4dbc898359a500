package com.daltedex.business.func.permission;

import android.content.Context;
import android.content.Intent;

/**
 * The permission guide, behind bbase.permission(): which system settings the app still needs and
 * the screens that grant them.
 */
public interface PermissionManager {

    /**
     * Each flag asks for one setting; force lists auto-start and protection again even when their
     * screen was opened before.
     */
    void showDialog(Context context, boolean drawOverlay, boolean autoStart, boolean protectApp, boolean force);

    /**
     * The intent of the settings screen that grants drawing over other apps; null where the device
     * has no such screen.
     */
    Intent getDrawOverlayIntent(Context context);

    Intent getAutoStartIntent(Context context);

    Intent getProtectAppIntent(Context context);

    void updateState();

    void destroy();
}
