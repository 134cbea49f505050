/*
 * Two-outcome callback; showAdView in BaseApplication receives one as dualCallback.
 */
package com.elrebex.base;

public interface DualCallback {

    void onConfirm();

    void onCancel();

}
