package com.android.utils.hades.sdk;

import android.app.NotificationChannel;
import android.content.Context;

import com.daltedex.tark.sp.api.IEventCollector;
import com.daltedex.tark.sp.api.IFunctionViewProvider;
import com.daltedex.tark.sp.api.ILSCard;
import com.daltedex.tark.sp.api.ILSSs;
import com.daltedex.tark.sp.api.ISPOnTouchListener;
import com.daltedex.tark.sp.api.ISettingClickListener;
import com.daltedex.tark.sp.api.ISuggestItemsProvider;
import com.daltedex.tark.sp.api.ITitleS;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the hades ad SDK's host assist (an ad service, not rebuilt): what the host tells
 * the SDK about itself, handed to Hades.init(Context, HadesAssist).
 */
public interface HadesAssist {

    boolean debugMode();

    String getServerRegion();

    String getServerUrl();

    String getDVCServerUrl();

    /**
     * A premium (paid) user is shown no ads.
     */
    boolean isPremium();

    String getToken();

    String getAppId();

    int getVersion();

    String getChannelCode();

    String getRecommendChannelCode();

    boolean tkOn();

    int getAppLabelRes();

    void initializeUsage(Context context);

    void recordData(String path, String value);

    void recordData(String path, int value);

    void recordData(String path, boolean value);

    void recordData(String path, Map<String, Object> value);

    void recordRainbowData(String path, Map<String, Object> value);

    UserSwitches getUserSwitches();

    NotificationChannel getNotificationChannel();

    ISPOnTouchListener getISPOnTouchListener();

    IconAssist getIconAssist();

    boolean updateIconImmediately();

    HashMap<Integer, String> getBackupMediationConfigs();

    HashMap<Integer, String> getBackupFunctionConfigs();

    boolean canUploadInfo();

    ILSSs getLsSettings();

    ITitleS getLsTitleSetting();

    IFunctionViewProvider getLsFunctionViewProvider();

    ILSCard getAppGuideILSCard();

    ISettingClickListener getLsSettingClickListener();

    IEventCollector getAppEventCollector();

    ISuggestItemsProvider getLsSuggestItemsProvider();

    String getInputType();

    boolean foregroundAppSense();

    String getForegroundApp();

    String getEditorPackageName();

    DefaultSwitches getDefaultSwitches();
}
