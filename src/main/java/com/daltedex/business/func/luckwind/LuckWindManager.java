package com.daltedex.business.func.luckwind;

import com.daltedex.tark.windmill.LuckyWindmill;

/**
 * The "lucky windmill" mini-game entrance, behind bbase.luckwind().
 */
public interface LuckWindManager {

    void init();

    void showLuckWind();

    void showLuckWind(LuckyWindmill.Listener listener);

    /**
     * record: whether the ad events are recorded to usage.
     */
    void showLuckWind(LuckyWindmill.Listener listener, boolean record);

    void showLuckWind(LuckyWindmill.Listener listener, boolean record, int type);

    void doTest();

    void destroy();
}
