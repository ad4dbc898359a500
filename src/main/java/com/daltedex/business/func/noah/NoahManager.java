package com.daltedex.business.func.noah;

/**
 * Server-driven promotions ("noah"), behind bbase.noah().
 */
public interface NoahManager {

    void init();

    void checkToast();

    void updateNoahConfig();

    void start();

    void create();

    void destroy();

    void doTest();
}
