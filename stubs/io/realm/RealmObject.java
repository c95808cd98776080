// Stands in for io.realm.RealmObject of Realm's Android database (see Realm.java): the base class
// of the objects the app stores.
package io.realm;

public abstract class RealmObject {
}
