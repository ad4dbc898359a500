package com.daltedex.business.func.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.business.R;
import com.daltedex.business.bbase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    @Test
    public void theGuideListsTheMissingOverlayPermissionAndOpensItsSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialised with a null config, so the permission part is used without one.
        bbase.Ext.initBBaseApp(activity.getApplication(), null);
        Intent overlay = bbase.permission().getDrawOverlayIntent(activity);
        // While nothing resolves the overlay settings intent, no intent is offered.
        assertNull(overlay);

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "OverlaySettings";
        // Makes the package's overlay settings intent resolve, so the overlay permission can be
        // offered.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        android.net.Uri.parse("package:" + activity.getPackageName())), info);

        bbase.permission().showDialog(activity, true, true, true, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup list = dialog.findViewById(R.id.bbase_permission_list);
        // Exactly one row: the overlay permission is the only one listed.
        assertEquals(1, list.getChildCount());
        assertEquals(activity.getString(R.string.bbase_permission_draw_overlay),
                ((TextView) list.getChildAt(0).findViewById(R.id.bbase_permission_name)).getText().toString());

        // The row's button is expected to open the overlay settings that were made resolvable
        // above.
        list.getChildAt(0).findViewById(R.id.bbase_permission_button).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
        bbase.permission().destroy();
    }
}
