package com.daltedex.business.func.firebase.push;

/**
 * Firebase topic subscription and the maker's push API, behind bbase.fpush().
 */
public interface FPushManager {

    void init();

    void doTest();

    void destroy();
}
