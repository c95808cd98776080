/*
 * Sets up the process at start: runs AppInitializer, makes a Realm configuration the default, and
 * starts Branch with logging turned on.
 */
package com.caldalia.application;

import io.branch.referral.Branch;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import app.barometer.AppInitializer;
import base.BaseApplication;
import util.StructuredRealmMigration;

/**
 * Main Application class
 */
public class App extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);

        // Realm must be initialized before a configuration is built and set as default.
        Realm.init(this);
        // Local database configuration
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("tests.realm")
                .migration(new StructuredRealmMigration())
                .schemaVersion(1L)
                .build();
        // Later Realm.getDefaultInstance() calls open this file at schema version 1, running
        // StructuredRealmMigration on data stored under an older version.
        Realm.setDefaultConfiguration(realmConfiguration);

        Branch.enableLogging();
        Branch.getAutoInstance(this);
    }
}
