package com.telmelix.commercialcommon.utils.rx;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RxSchedulers {

    public static Scheduler mainThread() {
        // RxAndroid's scheduler for the Android main thread.
        return AndroidSchedulers.mainThread();
    }
}
