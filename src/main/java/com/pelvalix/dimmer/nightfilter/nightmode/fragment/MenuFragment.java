/*
 * Builds the settings menu screen: each preference row gets its title, a switch seeded from
 * PreferenceSettings, and a listener that writes the new value back and records a usage event. The
 * popup and permission rows also drive FloatingServiceLauncher and the permission dialog. The
 * inflated view is kept in rootView and reused when the view is recreated, so initViews runs once
 * per fragment instance. An embedded ad is requested into adContainer when the fragment resumes or
 * its visibility changes, guarded by visibleToUser, loadingAd and the expiry of embeddedMaterial.
 * The held material is destroyed when it is replaced, clicked or when the fragment is destroyed.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.daltedex.business.func.hades.HadesManager;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.eldedor.android.mediation.api.OnMaterialClickListener;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.core.MaterialIds;
import com.pelvalix.dimmer.nightfilter.nightmode.core.MaterialView;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DensityUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FloatingServiceLauncher;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.ScreenUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.SwitchFixWrapper;

public class MenuFragment extends ScrollFragment {
    private View rootView;
    private BBaseMaterialViewCompat adContainer;
    /**
     * Material currently shown. It is null before the first successful load and again after a
     * click or onDestroy, which lets loadAdIfNeeded request a fresh one.
     */
    private IEmbeddedMaterial embeddedMaterial;
    private View adViewContainer;
    /**
     * Set when a request starts and cleared by each of its end callbacks (fetch success or
     * failure, token failure, error), so overlapping resume and visibility triggers start only one
     * request.
     */
    private boolean loadingAd;

    /**
     * Last value passed to onVisibilityChanged. It starts false, so onResume alone loads nothing
     * until the fragment has been reported visible.
     */
    private boolean visibleToUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, before the cached-view check, so the launcher is prepared
        // even when rootView is reused.
        FloatingServiceLauncher.INSTANCE.initFloating(getContext());
        // The view and its listeners are built only once per instance and reused afterwards, so
        // initViews never registers listeners twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_menu, container, false);
            initViews();
        }

        // A reused rootView may still be attached to the previous container. Detaching it avoids
        // the exception Android throws when a view that already has a parent is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews() {
        adContainer = rootView.findViewById(R.id.ad_container);
        adViewContainer = rootView.findViewById(R.id.adview_container);

        // Notification
        View notificationItem = rootView.findViewById(R.id.preference_notification);
        TextView title = notificationItem.findViewById(R.id.title_only);
        SwitchFixWrapper sw = notificationItem.findViewById(R.id.switch_compat);
        title.setText(R.string.notification_pref_title);
        // The switch is seeded before its listener is attached, so restoring the saved value
        // neither rewrites the preference nor records a usage event.
        sw.setChecked(PreferenceSettings.isAlwaysShowNotification());
        // The row itself has no logic and delegates to the switch's toggleSwitch. Persistence
        // lives only in the checked-change listener.
        notificationItem.setOnClickListener(v -> sw.toggleSwitch());
        sw.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceSettings.setAlwaysShowNotification(isChecked);
            FilterController.sendNotificationUpdate(getContext());
            if (isChecked) {
                bbase.usage().record("notification_switch_on");
            } else {
                bbase.usage().record("notification_switch_close");
            }
        });

        View fatigueItem = rootView.findViewById(R.id.preference_fatigue);
        TextView fatigueTitle = fatigueItem.findViewById(R.id.title);
        TextView summary = fatigueItem.findViewById(R.id.summary);
        SwitchFixWrapper fatigueSw = fatigueItem.findViewById(R.id.switch_compat);
        fatigueTitle.setText(R.string.fatigue_pref_title);
        summary.setText(R.string.fatigue_pref_summary);
        fatigueSw.setChecked(PreferenceSettings.isFatigueReminder());
        fatigueItem.setOnClickListener(v -> fatigueSw.toggleSwitch());
        fatigueSw.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceSettings.setFatigueReminder(isChecked);
            if (isChecked) {
                bbase.usage().record("fatigue_reminder_switch_on");
            } else {
                bbase.usage().record("fatigue_reminder_switch_close");
            }
        });

        View dimmerPopupItem = rootView.findViewById(R.id.preference_dimmer_popup);
        TextView dimmerPopupTitle = dimmerPopupItem.findViewById(R.id.title);
        TextView dimmerPopupSummary = dimmerPopupItem.findViewById(R.id.summary);
        SwitchFixWrapper dimmerPopupSw = dimmerPopupItem.findViewById(R.id.switch_compat);
        dimmerPopupTitle.setText(R.string.dimmer_popup_pref_title);
        dimmerPopupSummary.setText(R.string.dimmer_pref_summary);
        dimmerPopupSw.setChecked(PreferenceSettings.isDimmerPopup());
        dimmerPopupItem.setOnClickListener(v -> dimmerPopupSw.toggleSwitch());

        // Applies the saved popup setting each time the view is built, so the floating popup
        // matches the preference before the user touches the switch. This also records the
        // on/close usage event at that point. The listener below repeats the same steps, calling
        // init before show and hide before clear.
        if (PreferenceSettings.isDimmerPopup()) {
            bbase.usage().record("eye_eyes_switch_on");
            FloatingServiceLauncher.INSTANCE.initFloating(getContext());
            FloatingServiceLauncher.INSTANCE.showFloating(getContext());
        } else {
            bbase.usage().record("eye_eyes_switch_close");
            FloatingServiceLauncher.INSTANCE.hideFloating(getContext());
            FloatingServiceLauncher.INSTANCE.clearFloating(getContext());
        }
        dimmerPopupSw.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceSettings.setDimmerPopup(isChecked);
            if (isChecked) {
                bbase.usage().record("eye_eyes_switch_on");
                FloatingServiceLauncher.INSTANCE.initFloating(getContext());
                FloatingServiceLauncher.INSTANCE.showFloating(getContext());
            } else {
                bbase.usage().record("eye_eyes_switch_close");
                FloatingServiceLauncher.INSTANCE.hideFloating(getContext());
                FloatingServiceLauncher.INSTANCE.clearFloating(getContext());
            }
        });

        View permissionItem = rootView.findViewById(R.id.preference_permission);
        TextView permissionTitle = permissionItem.findViewById(R.id.title);
        TextView permissionSummary = permissionItem.findViewById(R.id.summary);
        permissionTitle.setText(R.string.pref_guide_title);
        permissionSummary.setText(R.string.permission_info);
        permissionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.permission().showDialog(getContext(), true, true, true, false);
            }
        });
        boolean hasAutoStart = bbase.permission().getAutoStartIntent(getContext()) != null;
        boolean hasProtectApp = bbase.permission().getProtectAppIntent(getContext()) != null;
        // Overlay only counts as still needed when it is not yet granted and the platform offers
        // an intent to request it. Example: overlay already granted and both intents above null
        // makes all three flags false, so the row is hidden below.
        boolean needsDrawOverlay = !DensityUtils.canDrawOverlays(getContext())
                && bbase.permission().getDrawOverlayIntent(getContext()) != null;

        // Hide the item when there is no permission left to guide the user to
        if (!hasAutoStart && !hasProtectApp && !needsDrawOverlay) {
            permissionItem.setVisibility(View.GONE);
        }

        View feedbackItem = rootView.findViewById(R.id.preference_feedback);
        TextView feedbackTitle = feedbackItem.findViewById(R.id.title);
        TextView feedbackSummary = feedbackItem.findViewById(R.id.summary);
        feedbackTitle.setText(R.string.feedback_pref_title);
        feedbackSummary.setText(R.string.feedback_info);
        feedbackItem.setOnClickListener(v -> {
            ScreenUtils.openFeedback(getContext());
        });

        View policyItem = rootView.findViewById(R.id.preference_policy);
        TextView policyTitle = policyItem.findViewById(R.id.title_only);
        policyTitle.setText(R.string.optpage_about_privacy_title);
        policyItem.setOnClickListener(v -> {
            bbase.gdprV2().startToSettingPage(getContext());
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both resume and visibility changes go through loadAdIfNeeded, whose guards decide
        // whether a request actually starts.
        loadAdIfNeeded();
    }

    @Override
    protected void onVisibilityChanged(boolean visibleToUser) {
        super.onVisibilityChanged(visibleToUser);
        // Stored before loading so the guard sees the new value. A false value here stops later
        // resumes from requesting ads.
        this.visibleToUser = visibleToUser;
        loadAdIfNeeded();
    }

    private void loadAdIfNeeded() {
        // No ad is requested at all while FilterController.isDisabled() is true.
        if (FilterController.isDisabled()) {
            return;
        }

        // A request starts only when the fragment is visible, holds no usable material (none yet,
        // or expired) and has no request in flight. Example: visible, material expired, loadingAd
        // false → load; a second trigger a moment later sees loadingAd true and returns.
        if (visibleToUser && (embeddedMaterial == null || embeddedMaterial.isExpired()) && !loadingAd) {
            loadingAd = true;
            // The container stays hidden until onSuccess shows it, so nothing is visible while the
            // request is pending or after it fails.
            adViewContainer.setVisibility(View.GONE);
            loadEmbeddedAd();
        }
    }

    private void loadEmbeddedAd() {
        // The same id is used for the page-view record, the display call, click recording and the
        // log messages.
        int davinciId = MaterialIds.getOtherDavinciId3();
        bbase.usage().recordADFeaturePv(davinciId);
        // checkCanLoad gates the request. Only its OnSuccess path displays material; every other
        // path just clears loadingAd.
        bbase.hades().checkCanLoad(new HadesManager.OnCheckCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                bbase.hades().showEmbeddedUseBBase(davinciId, adContainer, new MaterialView(), new OnMaterialClickListener() {
                    @Override
                    public void onMaterialClick() {
                        bbase.usage().recordADClick(davinciId);

                        // After a click the material is released and nulled, so the next resume or
                        // visibility change sees no material and loads a new one.
                        if (embeddedMaterial != null) {
                            embeddedMaterial.destroy();
                            embeddedMaterial = null;
                        }

                    }
                }, new HadesManager.OnEmbeddedMaterialFetchCallback() {
                    @Override
                    public void onFailed() {
                        // embeddedMaterial is left unchanged, so a later trigger retries the load.
                        loadingAd = false;
                    }

                    @Override
                    public void onSuccess(IEmbeddedMaterial material) {
                        loadingAd = false;
                        adViewContainer.setVisibility(View.VISIBLE);
                        // The material it replaces (an expired one) is released first.
                        if (embeddedMaterial != null) {
                            embeddedMaterial.destroy();
                        }
                        embeddedMaterial = material;
                    }
                });
            }

            // loadingAd is cleared on token failure or error too, so the next resume or visibility
            // change tries again.
            @Override
            public void OnTokenFail() {
                bbase.logw("setAdInfo OnTokenFail" + davinciId);
                loadingAd = false;
            }

            @Override
            public void OnError() {
                bbase.logw("setAdInfo OnError" + davinciId);
                loadingAd = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The material is released only when the fragment itself is destroyed, not when its view
        // is, because rootView and the ad are kept across view recreation.
        if (embeddedMaterial != null) {
            embeddedMaterial.destroy();
            embeddedMaterial = null;
        }
    }

    @Override
    public String getCustomPageName() {
        return "MenuFragment";
    }

}
