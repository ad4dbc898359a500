/*
 * Base for ad popup materials. It holds the material config bean, whose davinci id serves as the
 * ad space, one current popup from hades, and the popups already closed. The request path goes
 * checkAndRequestMaterial, then canLoadAd, then requestMaterial, which reports through the request
 * callback either at once on cache or after a hades load with a timing event. checkAndShowMaterial
 * shows only what hades can hand over now, while the auto-request variant loads first when nothing
 * is cached. showMaterial wires click and close listeners that record usage, and on close moves
 * the popup into the shown list; the two destroy methods release each group separately.
 * setMaterial must come before any check or request method, since they all read getMaterial().
 */
package com.daltedex.business.func.material;

import android.os.SystemClock;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.ObjectHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.eldedor.android.mediation.api.IPopupMaterial;
import com.eldedor.android.mediation.api.LoadMaterialCallBack;
import com.eldedor.android.mediation.api.OnMaterialClickListener;
import com.eldedor.android.mediation.api.OnMaterialCloseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractBBaseMaterial implements IBBaseMaterial {

    public static final String MATERIAL_TYPE = "material_type";
    /**
     * Usage event name used for the request timing records in requestMaterial.
     */
    private static final String MATERIAL_REQUEST_EVENT = "/B/material_request_time";

    protected AccountConfig.MaterialBean mMaterial;
    /**
     * Receives the outcome of checkAndRequestMaterial and requestMaterial; the show paths report
     * through mShowCallback instead.
     */
    private SimpleCallback mRequestCallback;
    private SimpleCallback mShowCallback;
    /**
     * Popup currently held. It is null until showMaterial fetches one, and is cleared on close, on
     * expiry or by destroyCacheMaterial.
     */
    private IPopupMaterial mPopupMaterial;
    /**
     * Popups the user has closed, kept alive until destroyShownMaterial releases them.
     */
    private List<IPopupMaterial> shownMaterialList = new ArrayList<>();
    private OnMaterialClickListener mMaterialClickListener;
    private OnMaterialCloseListener mMaterialCloseListener;
    protected HashMap<Object, Object> mUsageMap;
    /**
     * Taken from elapsedRealtime, so the measured duration is unaffected by wall-clock changes.
     */
    private long mMaterialRequestTime;
    private boolean isRequestExit;

    public void checkAndRequestMaterial() {
        ObjectHelper.requireNonNull(getMaterial(), "material must be not null");
        final int adSpace = getMaterial().getDavinciId();
        bbase.log("[Material] " + adSpace + " check and request material");
        // When hades refuses loading, the request callback gets onFail without any request being
        // made.
        if (canLoadAd()) {
            requestMaterial(adSpace);
        } else {
            callFailNoNull(mRequestCallback);
        }
    }

    public void requestMaterial(final int adSpace) {
        // A cache hit reports success at once and records no timing event.
        if (isCacheMaterial()) {
            bbase.log("[Material] " + adSpace + " has cache material");
            callSuccessNoNull(mRequestCallback);
        } else {
            // Start stamp for the duration: start 1000 ms and callback at 1350 ms gives
            // request_time 350.
            mMaterialRequestTime = SystemClock.elapsedRealtime();
            bbase.hades().requestMaterialBySourceName(adSpace, new LoadMaterialCallBack() {
                @Override
                public void onFinished() {
                    bbase.log("[Material] " + adSpace + " request success");
                    Map<String, Object> requestTimeMap = new HashMap<>();
                    requestTimeMap.put("request_time", SystemClock.elapsedRealtime() - mMaterialRequestTime);
                    requestTimeMap.put("request_status", "success");
                    bbase.usage().record(MATERIAL_REQUEST_EVENT, requestTimeMap);
                    callSuccessNoNull(mRequestCallback);
                }

                @Override
                public void onFailed() {
                    bbase.log("[Material] " + adSpace + " request failed");
                    Map<String, Object> requestTimeMap = new HashMap<>();
                    requestTimeMap.put("request_time", SystemClock.elapsedRealtime() - mMaterialRequestTime);
                    requestTimeMap.put("request_status", "failed");
                    bbase.usage().record(MATERIAL_REQUEST_EVENT, requestTimeMap);
                    callFailNoNull(mRequestCallback);
                }
            });
        }
    }

    /**
     * Asks hades for cached material unless the held popup is expired, which counts as no cache.
     */
    public boolean isCacheMaterial() {
        boolean isExpired = false;
        if (mPopupMaterial != null) {
            isExpired = mPopupMaterial.isExpired();
        }
        // A null popup counts as not expired, so the answer falls to hades.hasCache for this ad
        // space.
        if (!isExpired)
            return bbase.hades().hasCache(getMaterial().getDavinciId());
        else
            return false;
    }

    /**
     * 检测是否可以加载广告，然后直接播放素材
     */
    public void checkAndShowMaterial() {
        ObjectHelper.requireNonNull(getMaterial(), "material must be not null");
        final int adSpace = getMaterial().getDavinciId();
        bbase.log("[Material] " + adSpace + " check and show material");
        // The pageview is counted before canLoadAd, so refused loads still count; should-show is
        // recorded only after loading is allowed.
        bbase.usage().recordADFeaturePv(adSpace, getUsageMap());
        if (canLoadAd()) {
            bbase.usage().recordADShouldShow(adSpace, getUsageMap());
            showMaterial(adSpace);
        } else {
            callFailNoNull(mShowCallback);
        }
    }

    /**
     * 有缓存素材直接播放，没有缓存先请求素材，请求结束后再播放
     */
    public void checkAndShowMaterialAutoRequest() {
        ObjectHelper.requireNonNull(getMaterial(), "material must be not null");
        final int adSpace = getMaterial().getDavinciId();
        bbase.log("[Material] " + adSpace + " check and show material");
        bbase.usage().recordADFeaturePv(adSpace, getUsageMap());
        if (canLoadAd()) {
            bbase.usage().recordADShouldShow(adSpace, getUsageMap());
            if (isCacheMaterial()) {
                showMaterial(adSpace);
            } else {
                bbase.hades().requestMaterialBySourceName(adSpace, new LoadMaterialCallBack() {
                    @Override
                    public void onFinished() {
                        bbase.log("[Material] " + adSpace + " request success");
                        showMaterial(adSpace);
                    }

                    @Override
                    public void onFailed() {
                        bbase.log("[Material] " + adSpace + " request failed");
                        // A failed load still calls showMaterial, which tries a fetch and reports
                        // onFail through the show callback if nothing usable comes back.
                        showMaterial(adSpace);
                    }
                });
            }
        } else {
            callFailNoNull(mShowCallback);
        }
    }

    public void showMaterial(final int adSpace) {
        bbase.log("[Material] " + adSpace + " show material");
        // A valid held popup is reused; an expired one is destroyed before a replacement is
        // fetched.
        if (mPopupMaterial == null || mPopupMaterial.isExpired()) {
            if (mPopupMaterial != null && mPopupMaterial.isExpired()) {
                mPopupMaterial.destroy();
                mPopupMaterial = null;
            }
            bbase.log("[Material] " + adSpace + " material is null or expired");
            mPopupMaterial = bbase.hades().fetchPopupMaterial(adSpace);
        }
        // The second check catches a fetch that returned null or an already expired popup, and
        // that path ends in onFail.
        if (mPopupMaterial == null || mPopupMaterial.isExpired()) {
            bbase.log("[Material] " + adSpace + " material is null or expired");
            if (mPopupMaterial != null) {
                mPopupMaterial.destroy();
            }
            mPopupMaterial = null;
            callFailNoNull(mShowCallback);
        } else {
            // Subclass hook that runs before the listeners are attached and before showAsPopup;
            // onShowMaterial runs after success is reported.
            onStartShowMaterial(mPopupMaterial);
            mPopupMaterial.setOnMaterialClickListener(new OnMaterialClickListener() {
                @Override
                public void onMaterialClick() {
                    bbase.usage().recordADClick(adSpace, getUsageMap());
                    if (mMaterialClickListener != null) {
                        mMaterialClickListener.onMaterialClick();
                    }
                }
            });
            mPopupMaterial.setOnMaterialCloseListener(new OnMaterialCloseListener() {
                @Override
                public void onMaterialClose() {
                    bbase.usage().recordADClose(adSpace, getUsageMap());
                    if (mMaterialCloseListener != null) {
                        mMaterialCloseListener.onMaterialClose();
                    }
                    // Moving the popup to the shown list and clearing the field makes the next
                    // showMaterial fetch a fresh popup.
                    shownMaterialList.add(mPopupMaterial);
                    mPopupMaterial = null;
                }
            });
            mPopupMaterial.showAsPopup();
            // Shown is recorded and success reported as soon as showAsPopup returns, not on any
            // display callback from the popup.
            bbase.usage().recordADShown(adSpace, getUsageMap());
            callSuccessNoNull(mShowCallback);
            onShowMaterial(mPopupMaterial);
            bbase.log("[Material] " + adSpace + " material has shown");
        }
    }

    public boolean canLoadAd() {
        return bbase.hades().checkCanLoad();
    }

    public void setMaterial(AccountConfig.MaterialBean material) {
        mMaterial = material;
    }

    public AccountConfig.MaterialBean getMaterial() {
        return mMaterial;
    }

    public List<IPopupMaterial> getShownMaterialList() {
        return shownMaterialList;
    }

    public void setRequestCallback(SimpleCallback requestCallback) {
        mRequestCallback = requestCallback;
    }

    public SimpleCallback getRequestCallback() {
        return mRequestCallback;
    }

    public void setShowCallback(SimpleCallback showCallback) {
        this.mShowCallback = showCallback;
    }

    public void setUsageMap(HashMap<Object, Object> usageMap) {
        this.mUsageMap = usageMap;
    }

    /**
     * Returns a new map holding the entries passed to setUsageMap.
     */
    public HashMap<Object, Object> getUsageMap() {
        // A null stored map gives an empty map, so usage records always receive a non-null map.
        HashMap<Object, Object> map = new HashMap<>();
        if(mUsageMap != null) {
            map.putAll(mUsageMap);
        }
        return map;
    }

    public SimpleCallback getShowCallback() {
        return mShowCallback;
    }

    public void setClickListener(OnMaterialClickListener listener) {
        mMaterialClickListener = listener;
    }

    public void setCloseListener(OnMaterialCloseListener closeListener) {
        mMaterialCloseListener = closeListener;
    }

    /**
     * A null callback is skipped silently; the same holds for callSuccessNoNull.
     */
    static void callFailNoNull(SimpleCallback callback) {
        if (callback != null) {
            callback.onFail();
        }
    }

    static void callSuccessNoNull(SimpleCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public interface SimpleCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Both hooks are empty by default and exist for subclasses to override.
     */
    protected void onShowMaterial(IPopupMaterial popupMaterial) {}

    protected void onStartShowMaterial(IPopupMaterial popupMaterial) {}

    /**
     * 会销毁所有已经播放过的素材
     * 注意：不销毁正在播放的素材，如果想销毁请搭配使用destroyCacheMaterial()。
     */
    public void destroyShownMaterial() {
        // The list is copied and cleared before destroying, so it ends empty even if a destroy
        // throws; each failure is printed and the loop goes on.
        List<IPopupMaterial> materials = new ArrayList<>(shownMaterialList);
        shownMaterialList.clear();
        for (IPopupMaterial popupMaterial : materials) {
            if (popupMaterial != null) {
                try {
                    popupMaterial.destroy();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * 销毁当前持有的素材
     * 有需要请搭配使用destroyShownMaterial()方法。
     */
    public void destroyCacheMaterial() {
        if (mPopupMaterial != null) {
            try {
                mPopupMaterial.destroy();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Cleared even when destroy threw, so the next show always fetches anew.
            mPopupMaterial = null;
        }
    }
}
