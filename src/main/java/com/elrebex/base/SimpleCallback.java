package com.elrebex.base;

/**
 * Callback with no arguments; showExitDialog in BaseApplication receives one.
 */
public interface SimpleCallback {
    void invoke();
}
