/*
 * Callback that passes one typed result to onComplete.
 */
package com.elrebex.base;

public interface ResultCallback<T> {
    void onComplete(T result);
}
