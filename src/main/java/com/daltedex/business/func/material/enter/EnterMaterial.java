/*
 * Holds the process-wide state for the enter material, built on AbstractBBaseMaterial. It decides
 * whether loading is allowed, reads its config from the account the first time one is there, and
 * tags usage reports with type "enter". It also tracks whether a material was shown since the last
 * request, a flag that ExitMaterial reads for its own reports.
 */
package com.daltedex.business.func.material.enter;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.func.material.AbstractBBaseMaterial;
import com.daltedex.business.utils.Utils;
import com.eldedor.android.mediation.api.IPopupMaterial;

import java.util.HashMap;

public class EnterMaterial extends AbstractBBaseMaterial {

    private boolean isShownMaterial;

    private static volatile EnterMaterial sInstance;

    private EnterMaterial() {

    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static EnterMaterial getInstance() {
        if(sInstance == null) {
            synchronized (EnterMaterial.class) {
                if(sInstance == null) {
                    sInstance = new EnterMaterial();
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean canLoadAd() {
        // When the asset jr.json exists, the local check below decides; otherwise the answer comes
        // from bbase.hades().
        return hasBackupConfig() ? checkCanLoad() : bbase.hades().checkCanLoad();
    }

    public boolean hasBackupConfig() {
        return Utils.isFileExistsAssets("jr.json");
    }

    private boolean checkCanLoad() {
        boolean isNetWorkAvailable = Utils.isNetworkAvailable(bbase.app());
        // Loading is refused until init has a status other than NONE; after that, network
        // availability alone decides.
        if(bbase.initStatus() == null) {
            return false;
        }
        if(bbase.initStatus() == bbase.BBaseInitStatus.NONE) {
            return false;
        }
        return isNetWorkAvailable;
    }

    @Override
    public AccountConfig.MaterialBean getMaterial() {
        // Kept after the first non-null read, so a later change to the account's enter config is
        // not picked up.
        if(mMaterial == null && bbase.account().getMaterial() != null && bbase.account().getMaterial().getEnter() != null) {
            mMaterial = bbase.account().getMaterial().getEnter();
        }
        return mMaterial;
    }

    @Override
    public HashMap<Object, Object> getUsageMap() {
        HashMap<Object, Object> map = new HashMap<>();
        map.put(MATERIAL_TYPE, "enter");
        if(mUsageMap != null) {
            map.putAll(mUsageMap);
        }
        return map;
    }

    @Override
    public void checkAndRequestMaterial() {
        super.checkAndRequestMaterial();
        // Reset on each request and set on show, so the flag means shown since the last request.
        isShownMaterial = false;
    }

    @Override
    protected void onShowMaterial(IPopupMaterial material) {
        super.onShowMaterial(material);
        isShownMaterial = true;
    }

    public boolean isShownMaterial() {
        return isShownMaterial;
    }
}
