package com.pelvalix.dimmer.nightfilter.nightmode.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pelvalix.dimmer.nightfilter.nightmode.activity.WelcomeActivity;

public class ComponentAliasHelper {

    /**
     * Builds the alias class name by swapping the simple name inside the full name, so the alias
     * must sit in the same package as WelcomeActivity.
     */
    public static ComponentName getAliasComponent(Context context) {

        String className = WelcomeActivity.class.getName().replace(WelcomeActivity.class.getSimpleName(), "AliasWelcomeActivity");

        return new ComponentName(context.getPackageName(), className);
    }

    /**
     * Only an explicit disabled state counts; the default state and any lookup failure both return
     * false.
     */
    public static boolean isComponentDisabled(Context context, ComponentName componentName) {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            int state = packageManager.getComponentEnabledSetting(componentName);
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void disableComponent(Context context, ComponentName componentName) {
        setComponentState(context, componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * Writes only when the state differs, and DONT_KILL_APP keeps the running process alive across
     * the change.
     */
    public static void setComponentState(Context context, ComponentName componentName, int state) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            if (packageManager.getComponentEnabledSetting(componentName) != state) {
                packageManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
