// Stands in for io.realm.DynamicRealm of Realm's Android database (see Realm.java): the file a
// migration works on.
package io.realm;

public class DynamicRealm {
    private final Realm.Store store;

    DynamicRealm(Realm.Store store) {
        this.store = store;
    }

    public void deleteAll() {
        synchronized (store) {
            store.clear();
        }
    }
}
