/*
 * Declares how callers obtain and display materials, each identified by an int mid and typed as
 * embedded, incentive, popup or strip. The methods fall into groups: setup and switch access, a
 * load check, and cache filling through requestMaterialBySourceName. Fetching works either
 * synchronously by return value or asynchronously through the ByNet callbacks, and materials are
 * shown from cache or directly, followed by cleanup and lookup. Asynchronous results come back
 * through the nested callback interfaces. Each pairs an onSuccess carrying the typed material with
 * an onFailed that carries no cause.
 */
package com.daltedex.business.func.hades;

import android.content.Context;
import android.view.ViewGroup;

import com.daltedex.business.base.AccountConfig;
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
import com.eldedor.android.mediation.compat.MaterialViewCompat;

import java.util.List;

/**
 * Entry point for loading and showing materials. Each mid identifies a material entry; the
 * overloads differ only in optional listeners, fetch count, context, ratio or recording.
 */
public interface HadesManager {

    void init();
    /**
     * These two expose the underlying mediation objects for callers who need more than this
     * interface offers.
     */
    IMediationManager getMediationManager();
    IMediation getMediation();
    /**
     * Getter and setter for one shared BBaseUserSwitches value.
     */
    BBaseUserSwitches getUserSwitches();
    void setUserSwitches(BBaseUserSwitches userSwitches);

    /**
     * The callback form tells a token failure apart from other errors; the boolean form collapses
     * every outcome into one answer.
     */
    void checkCanLoad(OnCheckCanLoadCallBack onCheckCanLoadCallBack);
    boolean checkCanLoad();

    /**
     * 盲拉 适用于Library，无需js多为百度信息流、粉刺列表推荐(平滑式)等
     * fetch material, and store it in cache
     *  @param mid hades server id
     *
     * */
    void requestMaterialBySourceName(int mid);
    /**
     * Adds a LoadMaterialCallBack so the caller learns how the request ended; the one-argument
     * form reports nothing.
     */
    void requestMaterialBySourceName(int mid, LoadMaterialCallBack callBack);

    /**
     * This is synchronous: the material comes back as the return value with no failure callback,
     * so the caller can learn that nothing was found only from what is returned.
     */
    IEmbeddedMaterial fetchEmbeddedMaterial(int mid);
    /**
     * fetch and show incentive material return result on Listener
     *
     * @param mid id
     * @param onIncentiveMaterialFetchCallback
     */
    void fetchIncentiveMaterialByNet(int mid, OnIncentiveMaterialFetchCallback onIncentiveMaterialFetchCallback);
    /**
     * Each ByNet method returns nothing; its result arrives only through the callback of the
     * matching kind.
     */
    void fetchEmbeddedMaterialByNet(int mid, OnEmbeddedMaterialFetchCallback onEmbeddedMaterialFetchCallback);
    void fetchPopupMaterialByNet(int mid, OnPopupMaterialFetchCallback onPopupMaterialFetchCallback);
    void fetchStripMaterialByNet(int mid, OnStripMaterialFetchCallback onStripMaterialFetchCallback);

    /**
     * The only fetch that returns a List, so one call can yield several embedded materials for a
     * mid.
     */
    List<IEmbeddedMaterial> fetchEmbeddedMaterials(int mid);
    IIncentiveMaterial fetchIncentiveMaterial(int mid);
    IPopupMaterial fetchPopupMaterial(int mid);
    IStripMaterial fetchStripMaterial(int mid);
    /**
     * In the showIncentive family, every form without a Context has a twin that takes one first.
     * The longer forms add a fetch callback, then click and close listeners, and finally isRecord.
     */
    void showIncentive(int mid, IIncentiveMaterialListener listener);
    void showIncentive(Context context, int mid, IIncentiveMaterialListener listener);
    /**
     * Each cache-show kind has three overloads; the shorter ones omit fetchCount and isRecord,
     * leaving their values to the implementation.
     */
    void showCacheEmbedded(int mid, OnEmbeddedMaterialFetchCallback onEmbeddedMaterialFetchCallback);
    void showCacheEmbedded(int mid, OnEmbeddedMaterialFetchCallback onEmbeddedMaterialFetchCallback, int fetchCount);
    /**
     * fetchCount is how many times, a second apart, the cache is checked again while it is empty;
     * isRecord chooses whether the material's events are recorded to usage.
     */
    void showCacheEmbedded(int mid, OnEmbeddedMaterialFetchCallback onEmbeddedMaterialFetchCallback, int fetchCount, boolean isRecord);
    void showCachePopup(int mid, OnPopupMaterialFetchCallback onPopupMaterialFetchCallback);
    void showCachePopup(int mid, OnPopupMaterialFetchCallback onPopupMaterialFetchCallback, int fetchCount);
    void showCachePopup(int mid, OnPopupMaterialFetchCallback onPopupMaterialFetchCallback, int fetchCount, boolean isRecord);
    void showCacheStrip(int mid, OnStripMaterialFetchCallback onStripMaterialFetchCallback);
    void showCacheStrip(int mid, OnStripMaterialFetchCallback onStripMaterialFetchCallback, int fetchCount);
    void showCacheStrip(int mid, OnStripMaterialFetchCallback onStripMaterialFetchCallback, int fetchCount, boolean isRecord);

    /**
     * fetch and show incentive material. return result on Listener
     * @param mid id
     * @param loadListener Listener(success、fail)
     * @param onIncentiveMaterialFetchCallback callback(success、fail)
     */
    void showIncentive(int mid, IIncentiveMaterialListener loadListener, OnIncentiveMaterialFetchCallback onIncentiveMaterialFetchCallback);
    void showIncentive(Context context, int mid, IIncentiveMaterialListener loadListener, OnIncentiveMaterialFetchCallback onIncentiveMaterialFetchCallback);
    void showIncentive(int mid);
    void showIncentive(Context context, int mid);
    void showIncentive(int mid, IIncentiveMaterialListener loadListener, OnMaterialClickListener clickListener, OnMaterialCloseListener closeListener, OnIncentiveMaterialFetchCallback onIncentiveMaterialFetchCallback);
    void showIncentive(Context context, int mid, IIncentiveMaterialListener loadListener, OnMaterialClickListener clickListener, OnMaterialCloseListener closeListener, OnIncentiveMaterialFetchCallback onIncentiveMaterialFetchCallback);

    /**
     * isRecord chooses whether the material's events are recorded to usage.
     */
    void showIncentive(int mid, IIncentiveMaterialListener loadListener, OnMaterialClickListener clickListener, OnMaterialCloseListener closeListener, OnIncentiveMaterialFetchCallback onIncentiveMaterialFetchCallback, boolean isRecord);
    void showIncentive(Context context, int mid, IIncentiveMaterialListener loadListener, OnMaterialClickListener clickListener, OnMaterialCloseListener closeListener, OnIncentiveMaterialFetchCallback onIncentiveMaterialFetchCallback, boolean isRecord);

    /**
     * Strips are placed into the given parentView; the longest form adds a click listener, a fetch
     * callback and isRecord.
     */
    void showStrip(int mid, ViewGroup parentView);
    /**
     * isRecord chooses whether the strip's events are recorded to usage.
     */
    void showStrip(int mid, ViewGroup parentView, OnMaterialClickListener clickListener, OnStripMaterialFetchCallback onStripMaterialFetchCallback, boolean isRecord);
    void showStrip(int mid, ViewGroup parentView, OnMaterialClickListener clickListener, OnStripMaterialFetchCallback onStripMaterialFetchCallback);
    void showStrip(int mid, ViewGroup parentView, OnStripMaterialFetchCallback onStripMaterialFetchCallback);
    /**
     * Popups take no container view, unlike strips and embedded materials.
     */
    void showMaterialByPopup(int mid, OnPopupMaterialFetchCallback onPopupMaterialFetchCallback);
    void showMaterialByPopup(int mid, OnMaterialClickListener clickListener, OnMaterialCloseListener closeListener, OnPopupMaterialFetchCallback onPopupMaterialFetchCallback);
    void showMaterialByPopup(int mid, OnMaterialClickListener clickListener, OnMaterialCloseListener closeListener, OnPopupMaterialFetchCallback onPopupMaterialFetchCallback, boolean isRecord);
    void showMaterialByPopup(int mid);
    /**
     * These accept either an already fetched IEmbeddedMaterial or a mid to fetch by. compatView is
     * a BBaseMaterialViewCompat, whose registerCustomMaterialView takes exactly such a custom view
     * and material. Only the mid forms with a float parameter take a ratio.
     */
    void showEmbeddedUseBBase(IEmbeddedMaterial embeddedMaterial, BBaseMaterialViewCompat compatView, ICustomMaterialView largeMaterialView);
    void showEmbeddedUseBBase(int mid, BBaseMaterialViewCompat compatView, ICustomMaterialView largeMaterialView);
    void showEmbeddedUseBBase(IEmbeddedMaterial embeddedMaterial, BBaseMaterialViewCompat compatView, ICustomMaterialView largeMaterialView, OnMaterialClickListener clickListener);
    void showEmbeddedUseBBase(int mid, BBaseMaterialViewCompat compatView, ICustomMaterialView largeMaterialView, OnMaterialClickListener clickListener, OnEmbeddedMaterialFetchCallback onEmbeddedMaterialFetchCallback);
    void showEmbeddedUseBBase(int mid, BBaseMaterialViewCompat compatView, ICustomMaterialView largeMaterialView, OnEmbeddedMaterialFetchCallback onEmbeddedMaterialFetchCallback);
    void showEmbeddedUseBBase(int mid, BBaseMaterialViewCompat compatView, ICustomMaterialView largeMaterialView, float ratio, OnMaterialClickListener clickListener, OnEmbeddedMaterialFetchCallback callback);
    void showEmbeddedUseBBase(int mid, BBaseMaterialViewCompat compatView, ICustomMaterialView largeMaterialView, float ratio, OnMaterialClickListener clickListener, OnEmbeddedMaterialFetchCallback callback, boolean isRecord);

    /**
     * These offer the same choices as above, but rendering goes through the mediation library's
     * MaterialViewCompat and an ITemplate instead of a custom view.
     */
    void showEmbeddedUseTemplate(int mid, MaterialViewCompat compatView, ITemplate template);
    void showEmbeddedUseTemplate(IEmbeddedMaterial embeddedMaterial, MaterialViewCompat compatView, ITemplate template);
    void showEmbeddedUseTemplate(IEmbeddedMaterial embeddedMaterial, MaterialViewCompat compatView, ITemplate template, OnMaterialClickListener clickListener);
    void showEmbeddedUseTemplate(int mid, MaterialViewCompat compatView, ITemplate template, OnMaterialClickListener clickListener, OnEmbeddedMaterialFetchCallback onEmbeddedMaterialFetchCallback);
    void showEmbeddedUseTemplate(int mid, MaterialViewCompat compatView, ITemplate template, OnEmbeddedMaterialFetchCallback onEmbeddedMaterialFetchCallback);
    void showEmbeddedUseTemplate(int mid, MaterialViewCompat compatView, ITemplate template, OnMaterialClickListener clickListener, OnEmbeddedMaterialFetchCallback callback, boolean isRecord);

    /**
     * Takes a plain IMaterial rather than a kind-specific type.
     */
    void destroy(IMaterial material);
    /**
     * Unlike the other lookups, the mid here is a boxed Integer, so null can be passed in. The
     * result is the account's MaterialBean config.
     */
    AccountConfig.MaterialBean findMaterialById(Integer mid);
    boolean hadesShown();
    void finishRequest(int mid);
    boolean hasCache(int mid);

    /**
     * The second overload also names an IMaterialLoaderType; a single enableClick flag covers the
     * whole list of elements.
     */
    void setClickableView(int mid, List<MaterialViewElement> elements, boolean enableClick);
    void setClickableView(int mid, IMaterialLoaderType loaderType, List<MaterialViewElement> elements, boolean enableClick);

    /**
     * A token failure has its own callback, separate from other errors. The method names here
     * start with a capital letter, unlike those in the other callbacks.
     */
    interface OnCheckCanLoadCallBack{
        void OnSuccess();
        void OnError();
        void OnTokenFail();
    }

    /**
     * onFailed takes no argument, so no failure reason reaches the caller; the same holds for the
     * three callbacks below.
     */
    interface OnEmbeddedMaterialFetchCallback {
        void onSuccess(IEmbeddedMaterial material);
        void onFailed();
    }

    interface OnIncentiveMaterialFetchCallback {
        void onSuccess(IIncentiveMaterial material);
        void onFailed();
    }

    interface OnPopupMaterialFetchCallback {
        void onSuccess(IPopupMaterial material);
        void onFailed();
    }

    interface OnStripMaterialFetchCallback {
        void onSuccess(IStripMaterial material);
        void onFailed();
    }
}
