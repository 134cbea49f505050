package com.elrebex.base;

/**
 * Three-value callback; authorizeThirdParty reports a Boolean, a String and a Map through it.
 */
public interface TripleCallback<T0, T1, T2> {
    void accept(T0 t0, T1 t1, T2 t2);
}
