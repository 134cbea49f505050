package com.elrebex.base;

/**
 * Callback with no arguments; loginWithCallback in BaseApplication receives one.
 */
public interface SimpleCallback {
    void invoke();
}
