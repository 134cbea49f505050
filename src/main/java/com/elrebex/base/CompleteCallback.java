/*
 * Callback with no data; preloadData in BaseApplication takes one.
 */
package com.elrebex.base;

public interface CompleteCallback {
    void onComplete();
}
