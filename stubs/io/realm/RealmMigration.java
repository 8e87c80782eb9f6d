/*
 * Stand-in for io.realm.RealmMigration (see Realm): brings a file of an older schema version up to
 * the configured one, inside a transaction, when that Realm is opened.
 */
package io.realm;

public interface RealmMigration {
    void migrate(Realm realm, long oldVersion, long newVersion);
}
