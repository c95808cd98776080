package util;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Brings "tests.realm" up to schema version 1. A file written before version 1 holds no layout
 * this version reads, so it starts empty: the translations and the test list are saved again from
 * the server.
 */
public class StructuredRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        if (oldVersion < 1) {
            realm.deleteAll();
        }
    }
}
