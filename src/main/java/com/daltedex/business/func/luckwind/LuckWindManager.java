package com.daltedex.business.func.luckwind;

/**
 * The "lucky windmill" mini-game entrance, behind bbase.luckwind().
 */
public interface LuckWindManager {

    void init();

    void showLuckWind();

    void doTest();

    void destroy();
}
