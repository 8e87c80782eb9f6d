/*
 * Stand-in for io.realm.exceptions.RealmException (see io.realm.Realm).
 */
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
