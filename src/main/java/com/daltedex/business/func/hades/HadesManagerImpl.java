/*
 * Wraps a static mediation SDK so the rest of the app can register ad positions, fetch cached ad
 * materials and show them as popups, embedded views, strips or incentive materials. The
 * constructor reads the account's material positions into a map keyed by their davinci id. `init`
 * must run after `registerInstance`, because it walks that list and creates one SDK source per
 * usable position. Most show and fetch paths first try the SDK cache. On a miss they start a
 * request whose `onFinished` fetches again and then calls `finishRequest`. The `showCache*`
 * methods instead poll the cache once a second, guarded by static busy flags.
 */
package com.daltedex.business.func.hades;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.android.utils.hades.sdk.Hades;
import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.base.AccountConfig.MaterialBean;
import com.daltedex.business.bbase;
import com.daltedex.business.config.MaterialType;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.Utils;
import com.daltedex.tark.privacy.PrivacyPolicyHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.eldedor.android.mediation.api.ICustomMaterialView;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.eldedor.android.mediation.api.IIncentiveMaterial;
import com.eldedor.android.mediation.api.IIncentiveMaterialListener;
import com.eldedor.android.mediation.api.IMaterial;
import com.eldedor.android.mediation.api.IMaterialLoaderType;
import com.eldedor.android.mediation.api.IMediation;
import com.eldedor.android.mediation.api.IMediationManager;
import com.eldedor.android.mediation.api.IPopupMaterial;
import com.eldedor.android.mediation.api.IStripMaterial;
import com.eldedor.android.mediation.api.LoadMaterialCallBack;
import com.eldedor.android.mediation.api.MaterialViewElement;
import com.eldedor.android.mediation.api.OnMaterialClickListener;
import com.eldedor.android.mediation.api.OnMaterialCloseListener;
import com.eldedor.android.mediation.api.StripSize;
import com.eldedor.android.mediation.compat.MaterialViewCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Single process-wide instance reached through `registerInstance`; the position map and list are
 * built once in the constructor and only read afterwards, while the SDK itself keeps all cache and
 * request state.
 */
public final class HadesManagerImpl implements HadesManager {
    /**
     * Volatile so that the unsynchronized null check in `registerInstance` sees a fully
     * constructed object published by another thread.
     */
    private static volatile HadesManagerImpl instance;
    private static final Object lock = new Object();

    /**
     * Holder for the switches handed in by `setUserSwitches`; stays null until that call, and this
     * class only stores and returns it.
     */
    private BBaseUserSwitches mBBaseUserSwitches;

    private HashMap<Integer, String> mBackupFunctionConfigs;
    private HashMap<Integer, String> mBackupMediationConfigs;

    //key -davinciId
    private HashMap<Integer, AccountConfig.MaterialBean> mAdsDic;
    /**
     * Built from the map's values, so it holds one bean per distinct nonzero davinci id, in
     * HashMap iteration order rather than configuration order; `initMaterialSources` walks it.
     */
    private List<AccountConfig.MaterialBean> mAdPositionList;

    /**
     * Collects the configured positions: four fixed slots, then the `others` list. Each read sits
     * in its own try block, so a failure in one slot is logged and skipped without losing the
     * slots after it.
     */
    private HadesManagerImpl() {
        List<AccountConfig.MaterialBean> materialBeanArrayList = new ArrayList<>();
        try {
            if (bbase.account().getMaterial().getEnterskip() != null) {
                materialBeanArrayList.add(bbase.account().getMaterial().getEnterskip());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            if (bbase.account().getMaterial().getExit() != null) {
                materialBeanArrayList.add(bbase.account().getMaterial().getExit());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            if (bbase.account().getMaterial().getLuckwind() != null) {
                materialBeanArrayList.add(bbase.account().getMaterial().getLuckwind());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            if (bbase.account().getMaterial().getEnter() != null) {
                materialBeanArrayList.add(bbase.account().getMaterial().getEnter());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            // If `getOthers()` returns null, `addAll` throws and the catch logs it, leaving only
            // the fixed slots in the list.
            materialBeanArrayList.addAll(bbase.account().getMaterial().getOthers());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            // Later beans overwrite earlier ones with the same id. For example, if the `enter`
            // slot and an `others` entry both carry id 7, the `others` entry wins because it was
            // added last.
            mAdsDic = new HashMap<>();
            for (MaterialBean materialBean : materialBeanArrayList) {
                // An id of 0 marks a position with no usable id, so it never enters the map and
                // gets no SDK source.
                if (materialBean.getDavinciId() != 0) {
                    mAdsDic.put(materialBean.getDavinciId(), materialBean);
                }
            }
            mAdPositionList = new ArrayList<>(mAdsDic.values());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both constructing one.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HadesManagerImpl();
                }
            }
        }
        // Runs on every call, not only on first creation, so repeated calls keep re-publishing the
        // same instance.
        bbase.Ext.setHadesManager(instance);
    }

    @Override
    public IMediation getMediation() {
        return Hades.sMediation;
    }

    @Override
    public IMediationManager getMediationManager() {
        return Hades.sMediationManager;
    }

    /**
     * The order matters: the SDK is initialised first, then the ad-consent flag is applied, and
     * only then are the per-position sources created through the mediation manager.
     */
    @Override
    public void init() {
        // The assist object is passed into the SDK at init time; `setPersonalizedAds` and source
        // creation below both rely on the SDK having been initialised first.
        Hades.init(bbase.app(), new BBaseHadesAssist());

        // The consent flag is read once here; a later change to the privacy setting is not
        // reapplied by this class.
        Hades.setPersonalizedAds(PrivacyPolicyHelper.getInst(bbase.app()).isSubscribeAdvertisementEnabled());

        initMaterialSources();

        // Started only after every source exists, so the check runs against the full set of
        // created sources.
        HadesPriorityChecker.startCheck();
    }

    @Override
    public boolean hadesShown() {
        return Hades.isShown();
    }

    @Override
    public void setUserSwitches(BBaseUserSwitches bBaseUserSwitches) {
        this.mBBaseUserSwitches = bBaseUserSwitches;
    }

    @Override
    public BBaseUserSwitches getUserSwitches() {
        return mBBaseUserSwitches;
    }

    private void initMaterialSources() {
        // Needs the list filled by the constructor; it is reached only through `init`.
        bbase.loge("adPosition size :" + mAdPositionList.size());
        for (MaterialBean bean : mAdPositionList) {
            initMaterialCreateSource(bean);
        }
    }

    /**
     * Chooses the SDK factory from the bean's type string. Unusable beans and unknown types are
     * only logged, so no source exists for that id and later fetches for it go through the SDK
     * with no source behind it.
     */
    private void initMaterialCreateSource(MaterialBean bean) {
        if (!AccountConfig.isMaterialCanUse(bean)) {
            //非法广告位置
            bbase.loge("Ad type is not allowed to be empty");
        } else if (bean.getType().equals(MaterialType.embedded.name())) {
            // Cache size defaults to 1 when `loadCount` is absent or not an integer. For example,
            // "3" gives 3, while "three" throws `NumberFormatException`, which is logged, and 1 is
            // kept.
            int cacheSize = 1;
            if (bean.getLoadCount() != null) {
                try {
                    cacheSize = Integer.parseInt(bean.getLoadCount());
                } catch (NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (bean.getBannerSize() != null) {
                StripSize bannerStripSize;
                // Only the exact string "320x50" selects the small strip. Any other non-null
                // value, such as "300x250" or "728x90", selects the 300x250 size.
                if (bean.getBannerSize().equals("320x50")) {
                    bannerStripSize = StripSize.STRIP_320x50;
                } else {
                    bannerStripSize = StripSize.STRIP_300x250;
                }
                Hades.sMediationManager.createEmbeddedSource(bean.getDavinciId(), cacheSize, bannerStripSize);
            } else {
                // With no banner size configured, the two-argument factory is used and the SDK
                // picks the size.
                Hades.sMediationManager.createEmbeddedSource(bean.getDavinciId(), cacheSize);
            }
        } else if (bean.getType().equals(MaterialType.popup.name())) {
            Hades.sMediationManager.createPopupSource(bean.getDavinciId());
        } else if (bean.getType().equals(MaterialType.strip.name())) {
            Hades.sMediationManager.createStripSource(bean.getDavinciId());
        } else if (bean.getType().equals(MaterialType.incentive.name())) {
            Hades.sMediationManager.createIncentiveSource(bean.getDavinciId());
        } else {
            // Reached for a type string that is not one of the four handled enum names.
            bbase.loge("Mediation type " + bean.getType() + " is not allowed.");
        }
    }

    @Override
    public MaterialBean findMaterialById(Integer materialId) {
        if (mAdsDic != null) {
            return mAdsDic.get(materialId);
        }
        return null;
    }

    @Override
    public void destroy(IMaterial material) {
        if (material != null) {
            try {
                finishRequest(material.getMaterialType());
                material.destroy();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void requestMaterialBySourceName(int sourceName) {
        requestMaterialBySourceName(sourceName, null);
    }

    @Override
    public void requestMaterialBySourceName(int sourceName, LoadMaterialCallBack loadMaterialCallBack) {
        try {
            bbase.logs("requestMaterialBySourceName->" + sourceName);
            Hades.sMediationManager.requestMaterial(sourceName, loadMaterialCallBack);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void finishRequest(int sourceName) {
        try {
            bbase.logw("finishRequest->" + sourceName);
            Hades.sMediationManager.finishRequest(sourceName);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public List<IEmbeddedMaterial> fetchEmbeddedMaterials(int sourceName) {
        return Hades.sMediationManager.fetchEmbeddedMaterial(sourceName);
    }

    @Override
    public IEmbeddedMaterial fetchEmbeddedMaterial(int sourceName) {
        List<IEmbeddedMaterial> iEmbeddedMaterials = Hades.sMediationManager.fetchEmbeddedMaterial(sourceName);
        if (iEmbeddedMaterials != null && iEmbeddedMaterials.size() > 0) {
            return iEmbeddedMaterials.get(0);
        }
        return null;
    }

    @Override
    public void fetchEmbeddedMaterialByNet(int sourceName, OnEmbeddedMaterialFetchCallback fetchCallback) {
        IEmbeddedMaterial material = fetchEmbeddedMaterial(sourceName);
        if (material != null) {
            if (fetchCallback != null) {
                fetchCallback.onSuccess(material);
            }
        } else {
            requestMaterialBySourceName(sourceName, new LoadMaterialCallBack() {
                @Override
                public void onFinished() {
                    // The SDK can finish a request without producing a material, so the cache is
                    // checked again and an empty result is reported as `onFailed`.
                    IEmbeddedMaterial embeddedMaterial = fetchEmbeddedMaterial(sourceName);
                    if (embeddedMaterial != null) {
                        if (fetchCallback != null) {
                            fetchCallback.onSuccess(embeddedMaterial);
                        }
                    } else {
                        if (fetchCallback != null) {
                            fetchCallback.onFailed();
                        }
                    }
                    // Runs after both outcomes of `onFinished`, and is called through the
                    // registered manager rather than `this`.
                    bbase.hades().finishRequest(sourceName);
                }

                @Override
                public void onFailed() {
                    if (fetchCallback != null) {
                        fetchCallback.onFailed();
                    }
                }
            });
        }
    }

    @Override
    public IPopupMaterial fetchPopupMaterial(int sourceName) {
        return Hades.sMediationManager.fetchPopupMaterial(sourceName);
    }

    @Override
    public void fetchPopupMaterialByNet(int sourceName, OnPopupMaterialFetchCallback fetchCallback) {
        IPopupMaterial material = fetchPopupMaterial(sourceName);
        if (material != null) {
            if (fetchCallback != null) {
                fetchCallback.onSuccess(material);
            }
        } else {
            requestMaterialBySourceName(sourceName, new LoadMaterialCallBack() {
                @Override
                public void onFinished() {
                    IPopupMaterial popupMaterial = fetchPopupMaterial(sourceName);
                    if (popupMaterial != null) {
                        if (fetchCallback != null) {
                            fetchCallback.onSuccess(popupMaterial);
                        }
                    } else {
                        if (fetchCallback != null) {
                            fetchCallback.onFailed();
                        }
                    }
                    bbase.hades().finishRequest(sourceName);
                }

                @Override
                public void onFailed() {
                    if (fetchCallback != null) {
                        fetchCallback.onFailed();
                    }
                }
            });
        }
    }

    @Override
    public IStripMaterial fetchStripMaterial(int sourceName) {
        return Hades.sMediationManager.fetchStripMaterial(sourceName);
    }

    @Override
    public void fetchStripMaterialByNet(int sourceName, OnStripMaterialFetchCallback fetchCallback) {
        IStripMaterial material = fetchStripMaterial(sourceName);
        if (material != null) {
            if (fetchCallback != null) {
                fetchCallback.onSuccess(material);
            }
        } else {
            requestMaterialBySourceName(sourceName, new LoadMaterialCallBack() {
                @Override
                public void onFinished() {
                    IStripMaterial stripMaterial = fetchStripMaterial(sourceName);
                    if (stripMaterial != null) {
                        if (fetchCallback != null) {
                            fetchCallback.onSuccess(stripMaterial);
                        }
                    } else {
                        if (fetchCallback != null) {
                            fetchCallback.onFailed();
                        }
                    }
                    bbase.hades().finishRequest(sourceName);
                }

                @Override
                public void onFailed() {
                    if (fetchCallback != null) {
                        fetchCallback.onFailed();
                    }
                }
            });
        }
    }

    @Override
    public IIncentiveMaterial fetchIncentiveMaterial(int sourceName) {
        return Hades.sMediationManager.fetchIncentiveMaterial(sourceName);
    }

    @Override
    public void fetchIncentiveMaterialByNet(int sourceName, OnIncentiveMaterialFetchCallback fetchCallback) {
        IIncentiveMaterial material = fetchIncentiveMaterial(sourceName);
        if (material != null) {
            if (fetchCallback != null) {
                fetchCallback.onSuccess(material);
            }
        } else {
            requestMaterialBySourceName(sourceName, new LoadMaterialCallBack() {
                @Override
                public void onFinished() {
                    IIncentiveMaterial incentiveMaterial = fetchIncentiveMaterial(sourceName);
                    if (incentiveMaterial != null) {
                        if (fetchCallback != null) {
                            fetchCallback.onSuccess(incentiveMaterial);
                        }
                    } else {
                        if (fetchCallback != null) {
                            fetchCallback.onFailed();
                        }
                    }
                    bbase.hades().finishRequest(sourceName);
                }

                @Override
                public void onFailed() {
                    if (fetchCallback != null) {
                        fetchCallback.onFailed();
                    }
                }
            });
        }
    }

    @Override
    public void showMaterialByPopup(int sourceName) {
        showMaterialByPopup(sourceName, null);
    }

    @Override
    public void showMaterialByPopup(int sourceName, final OnPopupMaterialFetchCallback onBBaseAdCallback) {
        showMaterialByPopup(sourceName, new OnMaterialClickListener() {
            @Override
            public void onMaterialClick() {
                bbase.usage().recordADClick(sourceName);
            }
        }, new OnMaterialCloseListener() {
            @Override
            public void onMaterialClose() {
            }
        }, onBBaseAdCallback);
    }

    @Override
    public void showMaterialByPopup(int sourceName, OnMaterialClickListener clickListener, OnMaterialCloseListener closeListener, OnPopupMaterialFetchCallback onBBaseAdCallback) {
        showMaterialByPopup(sourceName, clickListener, closeListener, onBBaseAdCallback, true);
    }

    @Override
    public void showMaterialByPopup(int sourceName, OnMaterialClickListener clickListener,
                                    OnMaterialCloseListener closeListener, OnPopupMaterialFetchCallback onBBaseAdCallback, boolean isRecord) {
        if (isRecord) {
            bbase.usage().recordADShouldShow(sourceName);
        }

        IPopupMaterial material = fetchPopupMaterial(sourceName);
        if (material != null) {
            if (clickListener != null) {
                material.setOnMaterialClickListener(clickListener);
            }
            if (closeListener != null) {
                material.setOnMaterialCloseListener(closeListener);
            }
            // Listeners are attached before the popup is shown, so clicks during display are
            // delivered. Null listeners leave whatever the material already had.
            material.showAsPopup();
            if (isRecord) {
                bbase.usage().recordADShown(sourceName);
            }
            if (onBBaseAdCallback != null) {
                onBBaseAdCallback.onSuccess(material);
            }
        } else {
            bbase.log("showMaterialByPopup [" + sourceName + "] is null");
            // The original call returns here. Display happens later, from the SDK callback, once
            // the request completes.
            requestMaterialBySourceName(sourceName, new LoadMaterialCallBack() {
                @Override
                public void onFinished() {
                    IPopupMaterial material = fetchPopupMaterial(sourceName);
                    if (material != null) {
                        if (clickListener != null) {
                            material.setOnMaterialClickListener(clickListener);
                        }
                        if (closeListener != null) {
                            material.setOnMaterialCloseListener(closeListener);
                        }
                        material.showAsPopup();
                        if (isRecord) {
                            bbase.usage().recordADShown(sourceName);
                        }
                        if (onBBaseAdCallback != null) {
                            onBBaseAdCallback.onSuccess(material);
                        }
                    } else {
                        if (onBBaseAdCallback != null) {
                            onBBaseAdCallback.onFailed();
                        }
                    }

                    // Called after both the shown and the empty case; the `onFailed` branch below
                    // skips it.
                    bbase.hades().finishRequest(sourceName);
                }

                @Override
                public void onFailed() {
                    if (onBBaseAdCallback != null) {
                        onBBaseAdCallback.onFailed();
                    }
                }
            });
        }
    }

    @Override
    public void showEmbeddedUseTemplate(int sourceName, MaterialViewCompat adView, ITemplate adTemplate) {
        showEmbeddedUseTemplate(sourceName, adView, adTemplate, null);
    }

    @Override
    public void showEmbeddedUseTemplate(final int sourceName, final MaterialViewCompat adView, final ITemplate adTemplate, final OnEmbeddedMaterialFetchCallback onBBaseAdCallback) {
        showEmbeddedUseTemplate(sourceName, adView, adTemplate, new OnMaterialClickListener() {
            @Override
            public void onMaterialClick() {
                bbase.usage().recordADClick(sourceName);
            }
        }, onBBaseAdCallback);
    }

    @Override
    public void showEmbeddedUseTemplate(final int sourceName, final MaterialViewCompat adView, final ITemplate adTemplate, OnMaterialClickListener clickListener, final OnEmbeddedMaterialFetchCallback onBBaseAdCallback) {
        showEmbeddedUseTemplate(sourceName, adView, adTemplate, clickListener, onBBaseAdCallback, true);
    }

    @Override
    public void showEmbeddedUseTemplate(final int sourceName, final MaterialViewCompat adView, final ITemplate adTemplate, OnMaterialClickListener clickListener, final OnEmbeddedMaterialFetchCallback onBBaseAdCallback, final boolean isRecord) {
        if (isRecord) {
            bbase.usage().recordADShouldShow(sourceName);
        }

        IEmbeddedMaterial material = fetchEmbeddedMaterial(sourceName);
        if (material != null) {
            if (clickListener != null) {
                material.setOnMaterialClickListener(clickListener);
            }
            // `adView` and `adTemplate` must be non-null here; nothing in this method checks them.
            adView.setMaterial(material, adTemplate.name(), getMediation());
            if (onBBaseAdCallback != null) {
                onBBaseAdCallback.onSuccess(material);
            }
            if (isRecord) {
                bbase.usage().recordADShown(sourceName);
            }
        } else {
            requestMaterialBySourceName(sourceName, new LoadMaterialCallBack() {
                @Override
                public void onFinished() {
                    // Re-fetches after the request ends; a null result is reported through
                    // `onFailed`.
                    IEmbeddedMaterial material = fetchEmbeddedMaterial(sourceName);
                    if (material != null) {
                        if (clickListener != null) {
                            material.setOnMaterialClickListener(clickListener);
                        }
                        adView.setMaterial(material, adTemplate.name(), getMediation());
                        if (onBBaseAdCallback != null) {
                            onBBaseAdCallback.onSuccess(material);
                        }
                        if (isRecord) {
                            bbase.usage().recordADShown(sourceName);
                        }
                    } else {
                        if (onBBaseAdCallback != null) {
                            onBBaseAdCallback.onFailed();
                        }
                    }
                    bbase.hades().finishRequest(sourceName);
                }

                @Override
                public void onFailed() {
                    if (onBBaseAdCallback != null) {
                        onBBaseAdCallback.onFailed();
                    }
                }
            });
        }
    }

    @Override
    public void showEmbeddedUseTemplate(IEmbeddedMaterial material, MaterialViewCompat adView, ITemplate adTemplate) {
        showEmbeddedUseTemplate(material, adView, adTemplate, null);
    }

    @Override
    public void showEmbeddedUseTemplate(IEmbeddedMaterial material, MaterialViewCompat adView, ITemplate adTemplate, OnMaterialClickListener listener) {
        if (material != null) {
            if (listener != null) {
                material.setOnMaterialClickListener(listener);
            }
            adView.setMaterial(material, adTemplate.name(), getMediation());
        }
    }

    @Override
    public void showEmbeddedUseBBase(IEmbeddedMaterial material, BBaseMaterialViewCompat adView, ICustomMaterialView bBaseMaterialView) {
        showEmbeddedUseBBase(material, adView, bBaseMaterialView, null);
    }

    @Override
    public void showEmbeddedUseBBase(IEmbeddedMaterial material, BBaseMaterialViewCompat adView, ICustomMaterialView bBaseMaterialView, OnMaterialClickListener listener) {
        if (material != null) {
            if (listener != null) {
                material.setOnMaterialClickListener(listener);
            }
            adView.registerCustomMaterialView(bBaseMaterialView, material);
        }
    }

    @Override
    public void showEmbeddedUseBBase(int sourceName, BBaseMaterialViewCompat adView, ICustomMaterialView bBaseMaterialView) {
        showEmbeddedUseBBase(sourceName, adView, bBaseMaterialView, null);
    }

    @Override
    public void showEmbeddedUseBBase(final int sourceName, final BBaseMaterialViewCompat adView, final ICustomMaterialView bBaseMaterialView, final OnEmbeddedMaterialFetchCallback onBBaseAdCallback) {
        showEmbeddedUseBBase(sourceName, adView, bBaseMaterialView, new OnMaterialClickListener() {
            @Override
            public void onMaterialClick() {
                bbase.usage().recordADClick(sourceName);
            }
        }, onBBaseAdCallback);
    }

    @Override
    public void showEmbeddedUseBBase(int sourceName, BBaseMaterialViewCompat adView, ICustomMaterialView bBaseMaterialView, OnMaterialClickListener listener, OnEmbeddedMaterialFetchCallback onBBaseAdCallback) {
        showEmbeddedUseBBase(sourceName, adView, bBaseMaterialView, 0, listener, onBBaseAdCallback);
    }

    @Override
    public void showEmbeddedUseBBase(int sourceName, BBaseMaterialViewCompat adView, ICustomMaterialView bBaseMaterialView, float radius, OnMaterialClickListener listener, OnEmbeddedMaterialFetchCallback onBBaseAdCallback) {
        showEmbeddedUseBBase(sourceName, adView, bBaseMaterialView, radius, listener, onBBaseAdCallback, true);
    }

    @Override
    public void showEmbeddedUseBBase(final int sourceName, final BBaseMaterialViewCompat adView, final ICustomMaterialView bBaseMaterialView, final float radius, final OnMaterialClickListener listener, final OnEmbeddedMaterialFetchCallback onBBaseAdCallback, final boolean isRecord) {
        if (isRecord) {
            bbase.usage().recordADShouldShow(sourceName);
        }

        IEmbeddedMaterial material = fetchEmbeddedMaterial(sourceName);
        if (material != null) {
            // Because `onSuccess` sits inside this try, an exception thrown by the caller's own
            // `onSuccess` also triggers `onFailed`, so both callbacks can fire for one call.
            try {
                if (listener != null) {
                    material.setOnMaterialClickListener(listener);
                }
                adView.registerCustomMaterialView(bBaseMaterialView, material);
                if (isRecord) {
                    bbase.usage().recordADShown(sourceName);
                }
                if (onBBaseAdCallback != null) {
                    onBBaseAdCallback.onSuccess(material);
                }
            } catch (Exception e) {
                if (onBBaseAdCallback != null) {
                    onBBaseAdCallback.onFailed();
                }
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            requestMaterialBySourceName(sourceName, new LoadMaterialCallBack() {
                @Override
                public void onFinished() {
                    // The outer try also covers the re-fetch, so any exception before binding
                    // still reports `onFailed`, and the code still reaches `finishRequest` below.
                    try {
                        IEmbeddedMaterial material = fetchEmbeddedMaterial(sourceName);
                        if (material != null) {
                            try {
                                if (listener != null) {
                                    material.setOnMaterialClickListener(listener);
                                }
                                adView.registerCustomMaterialView(bBaseMaterialView, material);
                                if (isRecord) {
                                    bbase.usage().recordADShown(sourceName);
                                }
                                if (onBBaseAdCallback != null) {
                                    onBBaseAdCallback.onSuccess(material);
                                }
                            } catch (Exception e) {
                                if (onBBaseAdCallback != null) {
                                    onBBaseAdCallback.onFailed();
                                }
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else {
                            if (onBBaseAdCallback != null) {
                                onBBaseAdCallback.onFailed();
                            }
                        }
                    } catch (Exception e) {
                        if (onBBaseAdCallback != null) {
                            onBBaseAdCallback.onFailed();
                        }
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Placed outside both try blocks, so the request is closed even when binding
                    // threw.
                    bbase.hades().finishRequest(sourceName);
                }

                @Override
                public void onFailed() {
                    // Exceptions from the caller's own `onFailed` are logged so they do not
                    // propagate back into the SDK callback.
                    try {
                        if (onBBaseAdCallback != null) {
                            onBBaseAdCallback.onFailed();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        }
    }

    @Override
    public void showStrip(int sourceName, ViewGroup parent) {
        showStrip(sourceName, parent, null);
    }

    @Override
    public void showStrip(final int sourceName, ViewGroup parent, final OnStripMaterialFetchCallback onBBaseAdCallback) {
        showStrip(sourceName, parent, new OnMaterialClickListener() {
            @Override
            public void onMaterialClick() {
                bbase.usage().recordADClick(sourceName);
            }
        }, onBBaseAdCallback);
    }

    @Override
    public void showStrip(int sourceName, ViewGroup parent, OnMaterialClickListener clickListener, OnStripMaterialFetchCallback onBBaseAdCallback) {
        // Turns usage recording on.
        showStrip(sourceName, parent, clickListener, onBBaseAdCallback, true);
    }

    /**
     * Same cache-then-request flow, attaching the strip to `parent`. Listener and callback calls
     * are each wrapped so their exceptions are only logged, while an exception from `addStrip`
     * propagates.
     */
    @Override
    public void showStrip(final int sourceName, final ViewGroup parent, final OnMaterialClickListener clickListener, final OnStripMaterialFetchCallback onBBaseAdCallback, final boolean isRecord) {

        if (isRecord) {
            bbase.usage().recordADShouldShow(sourceName);
        }

        IStripMaterial iStripMaterial = fetchStripMaterial(sourceName);
        if (iStripMaterial != null) {

            // Unlike the popup path, "shown" is recorded before the strip is attached to `parent`,
            // so it counts even if `addStrip` then throws.
            if (isRecord) {
                bbase.usage().recordADShown(sourceName);
            }

            if (clickListener != null) {
                try {
                    iStripMaterial.setOnMaterialClickListener(clickListener);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            iStripMaterial.addStrip(parent);
            if (onBBaseAdCallback != null) {
                try {
                    onBBaseAdCallback.onSuccess(iStripMaterial);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else {
            requestMaterialBySourceName(sourceName, new LoadMaterialCallBack() {
                @Override
                public void onFinished() {
                    // Re-fetches after the request; a miss reports `onFailed` through a guarded
                    // call.
                    IStripMaterial iStripMaterial = fetchStripMaterial(sourceName);
                    if (iStripMaterial != null) {
                        if (isRecord) {
                            bbase.usage().recordADShown(sourceName);
                        }

                        try {
                            if (clickListener != null) {
                                iStripMaterial.setOnMaterialClickListener(clickListener);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        iStripMaterial.addStrip(parent);
                        try {
                            if (onBBaseAdCallback != null) {
                                onBBaseAdCallback.onSuccess(iStripMaterial);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    } else {
                        try {
                            if (onBBaseAdCallback != null) {
                                onBBaseAdCallback.onFailed();
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    // Runs after both outcomes of `onFinished`; the `onFailed` branch below skips
                    // it.
                    bbase.hades().finishRequest(sourceName);
                }

                @Override
                public void onFailed() {
                    try {
                        if (onBBaseAdCallback != null) {
                            onBBaseAdCallback.onFailed();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        }
    }

    /**
     * Core incentive path. It attaches the click, close and incentive listeners only when
     * non-null, then shows the material with `context`. On a cache miss it requests and repeats
     * the same steps in `onFinished`. "Shown" is recorded only after `show(context)` returns.
     */
    @Override
    public void showIncentive(final Context context, int sourceName, final IIncentiveMaterialListener incentiveMaterialListener, final OnMaterialClickListener clickListener, final OnMaterialCloseListener closeListener, final OnIncentiveMaterialFetchCallback onBBaseAdCallback, final boolean isRecord) {

        if (isRecord) {
            bbase.usage().recordADShouldShow(sourceName);
        }

        final IIncentiveMaterial material = fetchIncentiveMaterial(sourceName);
        if (material != null) {
            if (clickListener != null) {
                material.setOnMaterialClickListener(clickListener);
            }
            if (closeListener != null) {
                material.setOnMaterialCloseListener(closeListener);
            }

            if (incentiveMaterialListener != null) {
                material.setIncentiveMaterialListener(incentiveMaterialListener);
            }
            // `context` is passed straight to the SDK; the context-free overloads below pass the
            // application from `bbase.app()` instead.
            material.show(context);
            if (isRecord) {
                bbase.usage().recordADShown(sourceName);
            }
            if (onBBaseAdCallback != null) {
                onBBaseAdCallback.onSuccess(material);
            }
        } else {
            requestMaterialBySourceName(sourceName, new LoadMaterialCallBack() {
                @Override
                public void onFinished() {
                    bbase.loge("reward-> showIncentive onFinished");
                    // Re-fetches after the request; a null result reports `onFailed`, and
                    // `finishRequest` runs in both cases.
                    IIncentiveMaterial iIncentiveMaterial = fetchIncentiveMaterial(sourceName);
                    if (iIncentiveMaterial != null) {
                        if (clickListener != null) {
                            iIncentiveMaterial.setOnMaterialClickListener(clickListener);
                        }
                        if (closeListener != null) {
                            iIncentiveMaterial.setOnMaterialCloseListener(closeListener);
                        }

                        if (incentiveMaterialListener != null) {
                            iIncentiveMaterial.setIncentiveMaterialListener(incentiveMaterialListener);
                        }
                        iIncentiveMaterial.show(context);
                        if (isRecord) {
                            bbase.usage().recordADShown(sourceName);
                        }
                        if (onBBaseAdCallback != null) {
                            onBBaseAdCallback.onSuccess(iIncentiveMaterial);
                        }
                    } else {
                        if (onBBaseAdCallback != null) {
                            onBBaseAdCallback.onFailed();
                        }
                    }
                    bbase.hades().finishRequest(sourceName);
                }

                @Override
                public void onFailed() {
                    bbase.loge("reward-> showIncentive onFailed");
                    if (onBBaseAdCallback != null) {
                        onBBaseAdCallback.onFailed();
                    }
                }
            });
        }
    }

    @Override
    public void showIncentive(Context context, int sourceName, IIncentiveMaterialListener incentiveMaterialListener, OnMaterialClickListener clickListener, OnMaterialCloseListener closeListener, OnIncentiveMaterialFetchCallback onBBaseAdCallback) {
        showIncentive(context, sourceName, incentiveMaterialListener, clickListener, closeListener, onBBaseAdCallback, true);
    }

    @Override
    public void showIncentive(Context context, final int sourceName, IIncentiveMaterialListener incentiveMaterialListener, final OnIncentiveMaterialFetchCallback onBBaseAdCallback) {
        showIncentive(context, sourceName, incentiveMaterialListener, new OnMaterialClickListener() {
            @Override
            public void onMaterialClick() {
                bbase.usage().recordADClick(sourceName);
            }
        }, new OnMaterialCloseListener() {
            @Override
            public void onMaterialClose() {
            }
        }, onBBaseAdCallback);
    }

    @Override
    public void showIncentive(Context context, int sourceName, IIncentiveMaterialListener incentiveMaterialListener) {
        showIncentive(context, sourceName, incentiveMaterialListener, null);
    }

    @Override
    public void showIncentive(Context context, int sourceName) {
        showIncentive(context, sourceName, null);
    }

    @Override
    public void showIncentive(int sourceName, IIncentiveMaterialListener incentiveMaterialListener, OnMaterialClickListener clickListener, OnMaterialCloseListener closeListener, OnIncentiveMaterialFetchCallback onBBaseAdCallback, boolean isRecord) {
        showIncentive(bbase.app(), sourceName, incentiveMaterialListener, clickListener, closeListener, onBBaseAdCallback, isRecord);
    }

    @Override
    public void showIncentive(int sourceName, IIncentiveMaterialListener incentiveMaterialListener, OnMaterialClickListener clickListener, OnMaterialCloseListener closeListener, OnIncentiveMaterialFetchCallback onBBaseAdCallback) {
        showIncentive(bbase.app(), sourceName, incentiveMaterialListener, clickListener, closeListener, onBBaseAdCallback);
    }

    @Override
    public void showIncentive(int sourceName, IIncentiveMaterialListener incentiveMaterialListener, OnIncentiveMaterialFetchCallback onBBaseAdCallback) {
        showIncentive(bbase.app(), sourceName, incentiveMaterialListener, onBBaseAdCallback);
    }

    @Override
    public void showIncentive(int sourceName, IIncentiveMaterialListener incentiveMaterialListener) {
        showIncentive(bbase.app(), sourceName, incentiveMaterialListener);
    }

    @Override
    public void showIncentive(int sourceName) {
        showIncentive(bbase.app(), sourceName);
    }

    /**
     * Static and shared by every source name: while one popup poll is running, any other
     * `showCachePopup` call is dropped with only a log line, and its callback is never called.
     */
    private static boolean isShowCachePopupMaterial = false;

    @Override
    public void showCachePopup(int sourceName, final OnPopupMaterialFetchCallback onBBaseAdCallback) {
        showCachePopup(sourceName, onBBaseAdCallback, FETCH_MATERIAL_DEFAULT_TIME);
    }

    @Override
    public void showCachePopup(int sourceName, final OnPopupMaterialFetchCallback onBBaseAdCallback, int fetchCount) {
        showCachePopup(sourceName, onBBaseAdCallback, fetchCount, true);
    }

    @Override
    public void showCachePopup(int sourceName, final OnPopupMaterialFetchCallback onBBaseAdCallback, int fetchCount, boolean isRecord) {
        if (isShowCachePopupMaterial) {
            bbase.logw("request cache doing " + sourceName);
            return;
        }
        isShowCachePopupMaterial = true;
        if (isRecord) {
            bbase.usage().recordADShouldShow(sourceName);
        }
        // The retry budget lives in an instance field and is reset on each accepted call; the busy
        // flag keeps two polls from sharing it.
        interstitialAdFetchCount = fetchCount;
        showInterstitialAction(sourceName, onBBaseAdCallback, isRecord);
    }

    /**
     * Default retry budget. With the one-second delay below, 60 retries wait roughly one minute
     * before giving up.
     */
    private static final int FETCH_MATERIAL_DEFAULT_TIME = 60;
    private int interstitialAdFetchCount = FETCH_MATERIAL_DEFAULT_TIME;

    /**
     * Checks the cache once. On a hit it shows the popup with a click-recording listener. On a
     * miss it either fails, once the budget is 0, or spends one retry and calls itself again after
     * 1000 ms. For example, a budget of 2 gives three checks, the third reporting `onFailed`.
     */
    public void showInterstitialAction(final int sourceName, final OnPopupMaterialFetchCallback onBBaseAdCallback, final boolean isRecord) {

        final IPopupMaterial material = fetchPopupMaterial(sourceName);

        if (material != null) {
            // The busy flag is cleared before the popup is shown, so a new `showCachePopup` call
            // is accepted even if `showAsPopup` throws.
            isShowCachePopupMaterial = false;

            if (isRecord) {
                bbase.usage().recordADShown(sourceName);
            }
            try {
                material.setOnMaterialClickListener(new OnMaterialClickListener() {
                    @Override
                    public void onMaterialClick() {
                        bbase.usage().recordADClick(sourceName);
                    }
                });
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            material.showAsPopup();
            if (onBBaseAdCallback != null) {
                onBBaseAdCallback.onSuccess(material);
            }
        } else {
            // Only an exhausted budget clears the flag and reports failure. Until then the flag
            // stays set for the whole polling period.
            if (interstitialAdFetchCount == 0) {
                isShowCachePopupMaterial = false;
                if (onBBaseAdCallback != null) {
                    onBBaseAdCallback.onFailed();
                }
            } else {
                interstitialAdFetchCount--;
                bbase.loge(sourceName + "<>interstitialAdFetchCount->" + interstitialAdFetchCount);
                // `new Handler()` with no arguments binds to the calling thread's Looper, so the
                // caller must be on a Looper thread; each retry then runs on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAction(sourceName, onBBaseAdCallback, isRecord);
                    }
                }, 1000);
            }
        }
    }


    /**
     * Static busy flag for embedded polling, shared across all source names. The counter next to
     * it is per-instance and reset on each accepted call.
     */
    private static boolean isShowCacheEmbeddedMaterial = false;
    private int nativeAdFetchCount = FETCH_MATERIAL_DEFAULT_TIME;

    @Override
    public void showCacheEmbedded(int sourceName, final OnEmbeddedMaterialFetchCallback onBBaseAdCallback) {
        showCacheEmbedded(sourceName, onBBaseAdCallback, FETCH_MATERIAL_DEFAULT_TIME);
    }

    @Override
    public void showCacheEmbedded(int sourceName, final OnEmbeddedMaterialFetchCallback onBBaseAdCallback, int fetchCount) {
        showCacheEmbedded(sourceName, onBBaseAdCallback, fetchCount, true);
    }

    @Override
    public void showCacheEmbedded(int sourceName, final OnEmbeddedMaterialFetchCallback onBBaseAdCallback, int fetchCount, boolean isRecord) {
        if (isShowCacheEmbeddedMaterial) {
            bbase.logw("request cache doing " + sourceName);
            return;
        }
        isShowCacheEmbeddedMaterial = true;
        if (isRecord) {
            bbase.usage().recordADShouldShow(sourceName);
        }
        this.nativeAdFetchCount = fetchCount;
        showEmbeddedMaterialAction(sourceName, onBBaseAdCallback, isRecord);
    }

    /**
     * One cache check. A hit clears the busy flag, records "shown", attaches a click-recording
     * listener and calls `onSuccess`. A miss either fails at a budget of 0 or decrements the
     * budget and reschedules itself after 1000 ms.
     */
    private void showEmbeddedMaterialAction(final int sourceName, final OnEmbeddedMaterialFetchCallback onBBaseAdCallback, final boolean isRecord) {
        final IEmbeddedMaterial material = fetchEmbeddedMaterial(sourceName);
        if (null != material) {
            isShowCacheEmbeddedMaterial = false;
            if (isRecord) {
                bbase.usage().recordADShown(sourceName);
            }
            try {
                material.setOnMaterialClickListener(new OnMaterialClickListener() {
                    @Override
                    public void onMaterialClick() {
                        bbase.usage().recordADClick(sourceName);
                    }
                });
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            if (onBBaseAdCallback != null) {
                onBBaseAdCallback.onSuccess(material);
            }
        } else {
            // A budget of 0 fails on the first miss, so `fetchCount` 0 means a single check.
            if (nativeAdFetchCount == 0) {
                isShowCacheEmbeddedMaterial = false;
                if (onBBaseAdCallback != null) {
                    onBBaseAdCallback.onFailed();
                }
            } else {
                nativeAdFetchCount--;
                bbase.loge(sourceName + "<>nativeAdFetchCount->" + nativeAdFetchCount);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEmbeddedMaterialAction(sourceName, onBBaseAdCallback, isRecord);
                    }
                }, 1000);
            }
        }
    }

    private static boolean isShowCacheStripMaterial = false;
    /**
     * Per-instance retry budget for strip polling; together with the static flag above, it limits
     * strip polling to one active poll at a time.
     */
    private int bannerAdFetchCount = FETCH_MATERIAL_DEFAULT_TIME;

    @Override
    public void showCacheStrip(int sourceName, final OnStripMaterialFetchCallback onBBaseAdCallback) {
        showCacheStrip(sourceName, onBBaseAdCallback, FETCH_MATERIAL_DEFAULT_TIME);
    }

    @Override
    public void showCacheStrip(int sourceName, final OnStripMaterialFetchCallback onBBaseAdCallback, int fetchCount) {
        showCacheStrip(sourceName, onBBaseAdCallback, fetchCount, true);
    }

    @Override
    public void showCacheStrip(int sourceName, final OnStripMaterialFetchCallback onBBaseAdCallback, int fetchCount, boolean isRecord) {
        if (isShowCacheStripMaterial) {
            bbase.logw("request cache doing " + sourceName);
            return;
        }
        isShowCacheStripMaterial = true;
        if (isRecord) {
            bbase.usage().recordADShouldShow(sourceName);
        }
        this.bannerAdFetchCount = fetchCount;
        showBannerAdsAction(sourceName, onBBaseAdCallback, isRecord);
    }

    /**
     * One cache check for strips, with the same hit, fail and reschedule steps as
     * `showEmbeddedMaterialAction`.
     */
    private void showBannerAdsAction(final int sourceName, final OnStripMaterialFetchCallback onBBaseAdCallback, final boolean isRecord) {
        final IStripMaterial material = fetchStripMaterial(sourceName);
        if (null != material) {
            isShowCacheStripMaterial = false;
            if (isRecord) {
                bbase.usage().recordADShown(sourceName);
            }
            try {
                material.setOnMaterialClickListener(new OnMaterialClickListener() {
                    @Override
                    public void onMaterialClick() {
                        bbase.usage().recordADClick(sourceName);
                    }
                });
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            if (onBBaseAdCallback != null) {
                onBBaseAdCallback.onSuccess(material);
            }
        } else {
            if (bannerAdFetchCount == 0) {
                isShowCacheStripMaterial = false;
                if (onBBaseAdCallback != null) {
                    onBBaseAdCallback.onFailed();
                }
            } else {
                bannerAdFetchCount--;
                bbase.loge(sourceName + "<>bannerAdFetchCount->" + bannerAdFetchCount);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showBannerAdsAction(sourceName, onBBaseAdCallback, isRecord);
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void checkCanLoad(final OnCheckCanLoadCallBack callBack) {
        boolean networkAvailable = true;
        try {
            networkAvailable = Utils.isNetworkAvailable(bbase.app());
        } catch (Exception e) {
            bbase.Ext.initBBaseWidgets(new bbase.OnBBaseInitOKCallBack() {
                @Override
                public void initSuccess() {
                    if (callBack != null)
                        callBack.OnSuccess();
                }

                @Override
                public void initFail() {
                    if (callBack != null)
                        callBack.OnTokenFail();
                }
            });
            ThrowableExtension.printStackTrace(e);
            return;
        }
        // Any non-null status other than `NONE` counts as initialised.
        boolean baseInit = bbase.initStatus() != null && bbase.initStatus() != bbase.BBaseInitStatus.NONE;
        if (baseInit) {
            // The token is checked only when the network is up, and both failures are reported as
            // `OnTokenFail`.
            if (networkAvailable && TokenProvider.checkToken(bbase.app())) {
                if (callBack != null)
                    callBack.OnSuccess();
            } else {
                if (callBack != null)
                    callBack.OnTokenFail();
            }
        } else {
            bbase.Ext.initBBaseWidgets(new bbase.OnBBaseInitOKCallBack() {
                @Override
                public void initSuccess() {
                    if (callBack != null)
                        callBack.OnSuccess();
                }

                @Override
                public void initFail() {
                    if (callBack != null)
                        callBack.OnTokenFail();
                }
            });
        }
    }

    @Override
    public boolean checkCanLoad() {
        boolean networkAvailable = Utils.isNetworkAvailable(bbase.app());
        boolean baseInit = bbase.initStatus() != null && bbase.initStatus() != bbase.BBaseInitStatus.NONE;
        // The token is checked first, so a bad token returns false whatever the network and init
        // state are.
        if (!TokenProvider.checkToken(bbase.app())) {
            return false;
        }
        return networkAvailable && baseInit;
    }

    @Override
    public boolean hasCache(int sourceName) {
        return Hades.sMediationManager.hasCache(sourceName);
    }

    @Override
    public void setClickableView(int sourceName, IMaterialLoaderType type, List<MaterialViewElement> clickableView, boolean replay) {
        Hades.sMediationManager.setClickableView(sourceName, type.getName(), clickableView, replay);
    }

    @Override
    public void setClickableView(int sourceName, List<MaterialViewElement> clickableView, boolean replay) {
        Hades.sMediationManager.setClickableView(sourceName, clickableView, replay);
    }

}
