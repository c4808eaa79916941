/*
 * Part of the in-memory Realm stand-in (see Realm.java): the base of stored classes. An object
 * made with new is unmanaged; one read back from a Realm is a proxy bound to a row.
 */
package io.realm;

import io.realm.internal.UncheckedRow;

public abstract class RealmObject {
    protected Realm realm;
    protected UncheckedRow row;

    public boolean isValid() {
        return realm != null && !realm.closed && row != null;
    }
}
