/*
 * Part of the in-memory Realm stand-in (see io/realm/Realm.java): a stored table does not match
 * the class's schema.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(canonicalRealmPath + ": " + detailMessage);
    }
}
