package com.elrebex.base.api;

import android.util.Log;

import rx.Subscriber;

/**
 * Subscriber for the API's observables: each reply (the app's BaseResponse / BaseListResponse
 * envelope) goes to onResponse; callers check isSucceed() themselves.
 */
public abstract class ResponseSubscriber<T> extends Subscriber<T> {
    private static final String TAG = "ResponseSubscriber";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.w(TAG, "request failed", e);
    }

    @Override
    public void onNext(T response) {
        onResponse(response);
    }

    public abstract void onResponse(T response);
}
