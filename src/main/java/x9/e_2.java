/*
 * Combines g_2 and a_2 over V and adds a get returning V.
 */
package x9;

import r9.a_2;

public interface e_2<V> extends g_2<V>, a_2<V> {
    V get();
}
