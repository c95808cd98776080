/*
 * Extends g_2 and p_2, with j returning the nested a_2 and n mapping D, E to V.
 */
package x9;

import r9.p_2;

public interface f_2<D, E, V> extends g_2<V>, p_2<D, E, V> {

    a_2<D, E, V> j();

    V n(D param1, E param2);

    interface a_2<D, E, V> extends d_2, p_2<D, E, V> {
    }

}
