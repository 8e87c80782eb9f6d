/*
 * Stand-in for io.realm.exceptions.RealmMigrationNeededException (see io.realm.Realm): a file of an
 * older schema version was opened with no migration configured.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String detailMessage) {
        super(detailMessage);
    }
}
