/*
 * Contract for ad material handlers: check whether loading is allowed, request or detect cached
 * material for an ad space, and show it as a popup.
 */
package com.daltedex.business.func.material;

public interface IBBaseMaterial {
    /**
     * 检测素材配置是否正确 ，然后请求素材
     */
    void checkAndRequestMaterial();

    /**
     * 请求素材
     */
    void requestMaterial(int adSpace);

    /**
     * 是否有缓存素材
     */
    boolean isCacheMaterial();

    /**
     * 检测素材配置是否正确，然后播放素材
     */
    void checkAndShowMaterial();

    /**
     * 检测素材配置是否正确，然后播放素材，如果没缓存就重新请求并播放
     */
    void checkAndShowMaterialAutoRequest();

    /**
     * 播放素材
     */
    void showMaterial(int adSpace);

    /**
     * 是否可以加载广告
     */
    boolean canLoadAd();
}
