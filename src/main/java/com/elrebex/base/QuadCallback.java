/*
 * Callback that receives four values, each of its own generic type.
 */
package com.elrebex.base;

public interface QuadCallback<T0, T1, T2, T3> {
    void accept(T0 t0, T1 t1, T2 t2, T3 t3);
}
