package com.pelvalix.dimmer.nightfilter.nightmode.shortcut;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import java.lang.reflect.Method;
import java.util.Collections;

public class PinnedShortcutHelper {

    /**
     * Tags the caller's intent in place, so isFromPinnedShortcut can recognise launches from this
     * shortcut.
     */
    static public boolean requestPinShortcut(Context context, String id, ComponentName activity, int iconResId, String label, boolean isForMiUi, Intent intent) {
        intent.putExtra(EXTRA_INTENT_FROM, FROM_PINNED_SHORTCUT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return requestPinShortcutApi26(context, id, activity, iconResId, label, intent);
        } else {
            return requestPinShortcutCompat(context, id, activity, iconResId, label, isForMiUi, intent);
        }
    }

    /**
     * Returns false when pinning is unsupported or any step throws; true means only that the
     * launcher accepted the request.
     */
    private static boolean requestPinShortcutApi26(Context context, String id, ComponentName activity, int iconResId, String label, Intent intent) {
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        if (shortcutManager.isRequestPinShortcutSupported()) {

            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, id)
                    .setActivity(activity)
                    .setIcon(Icon.createWithResource(context, iconResId))
                    .setShortLabel(label)
                    .setIntent(intent)
                    .build();

            try {
                Intent callbackIntent = shortcutManager.createShortcutResultIntent(shortcut);
                callbackIntent.setAction("nightfilter.shortcut.CREATE_PINNED_SHORTCUT_SUCCESS").setPackage(context.getPackageName());
                // Request code 1000 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later
                // request replaces the extras of an earlier pending callback.
                PendingIntent callbackPendingIntent = PendingIntent.getBroadcast(context, 1000, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                return shortcutManager.requestPinShortcut(shortcut, callbackPendingIntent.getIntentSender());
            } catch (IllegalArgumentException e) {
                try {
                    shortcutManager.enableShortcuts(Collections.singletonList(id));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * With isForMiUi false, the legacy broadcast path is tried before the compat request.
     */
    private static boolean requestPinShortcutCompat(Context context, String id, ComponentName activity, int iconResId, String label, boolean isForMiUi, Intent intent) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {

            ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat.Builder(context, id)
                    .setActivity(activity)
                    .setIcon(IconCompat.createWithResource(context, iconResId))
                    .setShortLabel(label)
                    .setIntent(intent)
                    .build();

            Intent callbackIntent = ShortcutManagerCompat.createShortcutResultIntent(context, shortcutInfoCompat);
            callbackIntent.setAction("nightfilter.shortcut.CREATE_PINNED_SHORTCUT_SUCCESS");
            PendingIntent callbackPendingIntent = PendingIntent.getBroadcast(context, 1000, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (isForMiUi) {
                return ShortcutManagerCompat.requestPinShortcut(context, shortcutInfoCompat, callbackPendingIntent.getIntentSender());
            } else {
                return sendPinnedShortcutFallback(context, shortcutInfoCompat, callbackPendingIntent.getIntentSender());
            }
        }
        return false;
    }

    /**
     * Returns true once the broadcast is sent, which says nothing about whether a launcher
     * installed the shortcut.
     */
    private static boolean sendPinnedShortcutFallback(Context context, ShortcutInfoCompat shortcutInfo, final IntentSender intentSender) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }

        // Builds the legacy launcher install broadcast through the compat class's non-public addToIntent
        Intent shortcutIntent = null;
        try {
            Class<?> clazz = Class.forName(ShortcutInfoCompat.class.getName());
            Method addToIntentMethod = clazz.getDeclaredMethod("addToIntent", Intent.class);
            addToIntentMethod.setAccessible(true);
            // The "duplicate" extra set to false asks the launcher not to add a second copy of an
            // existing shortcut.
            Object result = addToIntentMethod.invoke(shortcutInfo, new Intent(INSTALL_SHORTCUT_ACTION).putExtra("duplicate", false));
            if (result instanceof Intent) {
                shortcutIntent = (Intent) result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If reflection failed or returned something other than an Intent, the standard compat
        // request is used instead.
        if (null == shortcutIntent) return ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, intentSender);

        if (null == intentSender) {
            context.sendBroadcast(shortcutIntent);
            return true;
        }

        // The ordered broadcast's final receiver runs after every launcher has handled it, and
        // only then fires the success callback.
        context.sendOrderedBroadcast(shortcutIntent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A failed callback send is ignored; the shortcut request itself was already
                    // sent.
                    intentSender.sendIntent(context, 0, null, null, null);
                } catch (IntentSender.SendIntentException e) {

                }
            }
        }, null, -1, null, null);
        return true;
    }

    /**
     * Null-safe; true only for intents tagged by requestPinShortcut.
     */
    public static boolean isFromPinnedShortcut(Intent intent) {
        if (null != intent) {
            String from = intent.getStringExtra(EXTRA_INTENT_FROM);
            return FROM_PINNED_SHORTCUT.equals(from);
        }
        return false;
    }

    public static final String EXTRA_INTENT_FROM = "intent_from";
    private static final String FROM_PINNED_SHORTCUT = "from_pinned_shortcut";
    private static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

}
