package com.eldedor.android.mediation.api;

import java.util.List;

/**
 * Stand-in for the mediation SDK's API (an ad service, not rebuilt): ad positions (sources) by
 * their id, their requests and their cache.
 */
public interface IMediationManager {

    void createEmbeddedSource(int id, int cacheSize);

    void createEmbeddedSource(int id, int cacheSize, StripSize stripSize);

    void createPopupSource(int id);

    void createStripSource(int id);

    void createIncentiveSource(int id);

    void requestMaterial(int id, LoadMaterialCallBack callBack);

    /**
     * Ends the id's request: its callback is no longer called.
     */
    void finishRequest(int id);

    boolean hasCache(int id);

    List<IEmbeddedMaterial> fetchEmbeddedMaterial(int id);

    IPopupMaterial fetchPopupMaterial(int id);

    IStripMaterial fetchStripMaterial(int id);

    IIncentiveMaterial fetchIncentiveMaterial(int id);

    void setClickableView(int id, List<MaterialViewElement> elements, boolean enableClick);

    void setClickableView(int id, String loaderType, List<MaterialViewElement> elements, boolean enableClick);
}
