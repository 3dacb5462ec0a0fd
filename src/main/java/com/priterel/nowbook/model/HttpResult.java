package com.priterel.nowbook.model;

/**
 * RxJava Observer adapter: each onNext value is passed to onResponse. onSubscribe, onError and
 * onComplete do nothing unless a subclass overrides them.
 */
public abstract class HttpResult<T> implements io.reactivex.Observer<T> {
    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) {
    }

    @Override
    public void onNext(T response) {
        onResponse(response);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }

    public abstract void onResponse(T response);
}
