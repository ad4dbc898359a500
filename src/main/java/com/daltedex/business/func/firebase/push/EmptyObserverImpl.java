package com.daltedex.business.func.firebase.push;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer that does nothing with what it is given (for calls made only for their effect).
 */
public class EmptyObserverImpl implements Observer<Object> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object o) {
    }

    /**
     * Errors are dropped as well, so a failed call goes unnoticed and RxJava never reports it as
     * not handled.
     */
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
