package com.daltedex.business.func.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.daltedex.business.bbase;

/**
 * The channel is the application's "channel" meta-data when the build names one, else the store
 * that installed the app, else empty.
 */
public class ChannelManagerImpl implements ChannelManager {

    private static final String META_CHANNEL = "channel";

    private static ChannelManagerImpl sInstance;

    /**
     * Cached after the first read; unsynchronized, so two first calls may both read, with the same
     * result.
     */
    private String mChannel;

    private ChannelManagerImpl() {
    }

    public static synchronized void registerInstance() {
        if (sInstance == null) {
            sInstance = new ChannelManagerImpl();
        }
        bbase.Ext.setChannelManager(sInstance);
    }

    @Override
    public String getChannel() {
        if (mChannel == null) {
            // Needs bbase.app() to be set.
            mChannel = readChannel(bbase.app());
        }
        return mChannel;
    }

    private static String readChannel(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(META_CHANNEL) != null) {
                // Meta-data may hold a number, e.g. 100 read as an Integer; String.valueOf gives
                // "100".
                return String.valueOf(meta.get(META_CHANNEL));
            }
            String installer = pm.getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            // A failed lookup gives empty, and that value is cached like any other.
            return "";
        }
    }
}
