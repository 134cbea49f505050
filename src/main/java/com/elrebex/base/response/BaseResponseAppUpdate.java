package com.elrebex.base.response;

/**
 * Reply of the upgrade host (api/upgrade/check, api/upgrade/confirm): {"data": {...}}.
 * A null data means no update is offered.
 */
public class BaseResponseAppUpdate<T> {
    private T data;

    public T getData() {
        return data;
    }
}
