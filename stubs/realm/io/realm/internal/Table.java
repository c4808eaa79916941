/*
 * Part of the in-memory Realm stand-in (see io/realm/Realm.java): one class's columns and rows.
 */
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Table {
    public static final long NO_PRIMARY_KEY = -2;

    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    private final List<Boolean> nullable = new ArrayList<Boolean>();
    private final Set<Long> searchIndices = new HashSet<Long>();
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private long primaryKey = NO_PRIMARY_KEY;

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized long addColumn(ColumnType type, String name, boolean isNullable) {
        // Adding a column to a table that has rows throws here, while Realm's Table accepts it.
        if (!rows.isEmpty()) {
            throw new IllegalStateException("Columns can only be added to an empty table.");
        }
        columnNames.add(name);
        columnTypes.add(type);
        nullable.add(isNullable);
        return columnNames.size() - 1;
    }

    public synchronized long getColumnCount() {
        return columnNames.size();
    }

    public synchronized String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public synchronized ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    /**
     * -1 when no column has that name.
     */
    public synchronized long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public synchronized boolean isColumnNullable(long columnIndex) {
        return nullable.get((int) columnIndex);
    }

    public synchronized void addSearchIndex(long columnIndex) {
        searchIndices.add(columnIndex);
    }

    public synchronized boolean hasSearchIndex(long columnIndex) {
        return searchIndices.contains(columnIndex);
    }

    public synchronized void setPrimaryKey(String columnName) {
        primaryKey = getColumnIndex(columnName);
    }

    public synchronized long getPrimaryKey() {
        return primaryKey;
    }

    public synchronized long size() {
        return rows.size();
    }

    /**
     * The index of the first row holding value in that column, or -1.
     */
    public synchronized long findFirstString(long columnIndex, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i)[(int) columnIndex])) {
                return i;
            }
        }
        return -1;
    }

    public synchronized long addEmptyRow() {
        rows.add(new Object[columnNames.size()]);
        return rows.size() - 1;
    }

    public UncheckedRow getUncheckedRow(long index) {
        return new UncheckedRow(this, index);
    }

    synchronized Object get(long rowIndex, long columnIndex) {
        return rows.get((int) rowIndex)[(int) columnIndex];
    }

    synchronized void set(long rowIndex, long columnIndex, Object value) {
        // The value is not checked for uniqueness in a primary key column here, as Realm's Table
        // does when a value is set.
        if (value == null && !isColumnNullable(columnIndex)) {
            throw new IllegalArgumentException("Column '" + getColumnName(columnIndex) + "' is not nullable.");
        }
        rows.get((int) rowIndex)[(int) columnIndex] = value;
    }
}
