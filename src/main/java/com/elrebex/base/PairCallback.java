/*
 * Two-value callback; requestAuth reports an Integer and a String through it.
 */
package com.elrebex.base;

public interface PairCallback<T0, T1> {
    void accept(T0 t0, T1 t1);
}
