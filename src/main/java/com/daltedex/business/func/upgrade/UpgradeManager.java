package com.daltedex.business.func.upgrade;

/**
 * The server-driven upgrade prompt, behind bbase.upgrade().
 */
public interface UpgradeManager {

    void init();

    void checkUpdate();

    void doTest();

    <T extends BaseUpgradeGuideActivity> void setStartActivityClass(Class<T> startActivityClass);

    void canShow(boolean canShow);

    void destroy();
}
