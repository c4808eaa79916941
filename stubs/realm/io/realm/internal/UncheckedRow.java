/*
 * Part of the in-memory Realm stand-in (see io/realm/Realm.java): one row of a table.
 */
package io.realm.internal;

/**
 * Each cell is read and written in the Java Table by row index, not in Realm's native storage.
 */
public class UncheckedRow {
    private final Table table;
    private final long index;

    UncheckedRow(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public String getString(long columnIndex) {
        return (String) table.get(index, columnIndex);
    }

    public void setString(long columnIndex, String value) {
        table.set(index, columnIndex, value);
    }

    public void setNull(long columnIndex) {
        table.set(index, columnIndex, null);
    }
}
