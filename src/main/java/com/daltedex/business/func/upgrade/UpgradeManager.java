package com.daltedex.business.func.upgrade;

/**
 * The server-driven upgrade prompt, behind bbase.upgrade().
 */
public interface UpgradeManager {

    void init();

    void checkUpdate();

    void doTest();

    void canShow(boolean canShow);

    void destroy();
}
