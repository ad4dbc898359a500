package com.daltedex.business.func.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission guide: a dialog that lists the system settings the app still needs (drawing
 * over other apps, auto-start, protected app) and opens the matching settings screen. Whether
 * auto-start or protection was granted can't be read back, so those count as done once their
 * screen was opened, unless the dialog is forced.
 */
public class PermissionManagerImpl implements PermissionManager {

    /**
     * Item numbers index NAMES, the requested array and the stored key, and pending walks them
     * from DRAW_OVERLAY to PROTECT_APP, so they must stay 0 to 2 in this order.
     */
    private static final int DRAW_OVERLAY = 0;
    private static final int AUTO_START = 1;
    private static final int PROTECT_APP = 2;

    private static final int[] NAMES = {R.string.bbase_permission_draw_overlay,
            R.string.bbase_permission_auto_start, R.string.bbase_permission_protect_app};

    /**
     * Followed by the item number: bbase_permission_opened_1 marks auto-start.
     */
    private static final String KEY_OPENED = "bbase_permission_opened_";

    /**
     * Settings screens as {package, activity}; the first one that resolves on the device is used.
     */
    private static final String[][] AUTO_START_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"}};

    private static final String[][] PROTECT_APP_SCREENS = {
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"}};

    private static PermissionManagerImpl sInstance;

    private AlertDialog mDialog;
    private ViewGroup mList;
    private Context mContext;
    /**
     * Kept after destroy, which clears only the dialog, list and context; updateState returns
     * before reading them then.
     */
    private boolean[] mRequested;
    private boolean mForce;

    private PermissionManagerImpl() {
    }

    public static synchronized void registerInstance() {
        if (sInstance == null) {
            sInstance = new PermissionManagerImpl();
        }
        bbase.Ext.setPermissionManager(sInstance);
    }

    @Override
    public void showDialog(Context context, boolean drawOverlay, boolean autoStart, boolean protectApp, boolean force) {
        // Closes any dialog already up, so at most one is shown, even when this call then shows
        // none.
        destroy();
        boolean[] requested = {drawOverlay, autoStart, protectApp};
        // Checked before anything is kept, so with nothing pending the manager stays cleared.
        List<Integer> pending = pending(context, requested, force);
        if (pending.isEmpty()) {
            return;
        }
        mContext = context;
        mRequested = requested;
        mForce = force;
        // No parent is needed here; setView attaches the view to the dialog.
        View root = LayoutInflater.from(context).inflate(R.layout.bbase_permission_dialog, null);
        mList = root.findViewById(R.id.bbase_permission_list);
        fillList(pending);
        // The negative button only dismisses; nothing is recorded, so the items stay pending for
        // the next call.
        mDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.bbase_permission_title)
                .setView(root)
                .setNegativeButton(R.string.bbase_permission_later, null)
                .create();
        mDialog.show();
    }

    @Override
    public Intent getDrawOverlayIntent(Context context) {
        // The overlay settings screen exists from API 23; below that no screen is offered and the
        // item never shows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // Null where the device lacks the screen, which keeps the item out of the list.
        return resolves(context, intent) ? intent : null;
    }

    @Override
    public Intent getAutoStartIntent(Context context) {
        return firstScreen(context, AUTO_START_SCREENS);
    }

    @Override
    public Intent getProtectAppIntent(Context context) {
        return firstScreen(context, PROTECT_APP_SCREENS);
    }

    /**
     * Lists again what is still missing (the user may be back from a settings screen); the dialog
     * closes when nothing is left.
     */
    @Override
    public void updateState() {
        // Nothing to refresh unless the dialog is up; after destroy mContext is null.
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        List<Integer> pending = pending(mContext, mRequested, mForce);
        if (pending.isEmpty()) {
            destroy();
        } else {
            fillList(pending);
        }
    }

    @Override
    public void destroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        mList = null;
        mContext = null;
    }

    private List<Integer> pending(Context context, boolean[] requested, boolean force) {
        List<Integer> pending = new ArrayList<>();
        for (int item = DRAW_OVERLAY; item <= PROTECT_APP; item++) {
            // The intent check comes first: an item with no screen is skipped, which also keeps
            // Settings.canDrawOverlays (API 23 and up) from running on older devices.
            if (!requested[item] || intentOf(context, item) == null) {
                continue;
            }
            // Overlay access is read from the system; the other two count as done once their
            // screen was opened, unless forced.
            boolean done = item == DRAW_OVERLAY ? Settings.canDrawOverlays(context)
                    : !force && SharePreUtils.getInstance(context).getBoolean(KEY_OPENED + item, false);
            if (!done) {
                pending.add(item);
            }
        }
        return pending;
    }

    private void fillList(List<Integer> pending) {
        // Rows are rebuilt from scratch, so an item that is done disappears.
        mList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // final so each row's click opens its own item.
        for (final int item : pending) {
            View row = inflater.inflate(R.layout.bbase_permission_item, mList, false);
            ((TextView) row.findViewById(R.id.bbase_permission_name)).setText(NAMES[item]);
            row.findViewById(R.id.bbase_permission_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(item);
                }
            });
            mList.addView(row);
        }
    }

    private void open(int item) {
        Intent intent = intentOf(mContext, item);
        if (intent == null) {
            return;
        }
        // A context that is not an Activity needs NEW_TASK to start an activity.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
            // Recorded only after startActivity returns, so a failed start leaves the item
            // pending; the user may still leave the screen without granting.
            SharePreUtils.getInstance(mContext).putBoolean(KEY_OPENED + item, true);
        } catch (ActivityNotFoundException | SecurityException e) {
            bbase.loge("permission screen not opened: " + e);
        }
    }

    private Intent intentOf(Context context, int item) {
        switch (item) {
            case DRAW_OVERLAY:
                return getDrawOverlayIntent(context);
            case AUTO_START:
                return getAutoStartIntent(context);
            // Everything not 0 or 1 gets the protect-app screen.
            default:
                return getProtectAppIntent(context);
        }
    }

    /**
     * Array order is priority: the first screen that resolves wins; null when none does.
     */
    private static Intent firstScreen(Context context, String[][] screens) {
        for (String[] screen : screens) {
            Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
            if (resolves(context, intent)) {
                return intent;
            }
        }
        return null;
    }

    private static boolean resolves(Context context, Intent intent) {
        // On Android 11 and later another app's activity resolves only if package visibility lets
        // this app see that package.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
