// Stands in for io.realm.RealmMigration of Realm's Android database (see Realm.java): brings a
// file written at a lower schema version up to the configuration's.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
