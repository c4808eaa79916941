/*
 * Part of the in-memory Realm stand-in (see io/realm/Realm.java): the column types it stores.
 */
package io.realm.internal;

public enum ColumnType {
    STRING
}
