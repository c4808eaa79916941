/*
 * Stores Device objects in the class_Device table: name, a required indexed string that is the
 * primary key, and ip, a nullable string. initTable creates the table if absent; validateTable
 * checks an existing table and returns the DeviceColumnInfo whose column positions each proxy uses
 * to reach its row. Every accessor checks the owning Realm before touching the row. copyOrUpdate
 * stores a plain Device, overwriting the ip of the row with the same name when update is true, or
 * adding a row through copy otherwise.
 */
package io.realm;

import com.quavilix.amatilinea.Models.Device;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * Backs each Device getter and setter with a column of one row in the class_Device table, keyed
 * by name.
 */
public class DeviceRealmProxy extends Device
    implements RealmObjectProxy {

    static final class DeviceColumnInfo extends ColumnInfo {

        public final long nameIndex;
        public final long ipIndex;

        /**
         * Positions come from the table by field name, so they follow whatever column order the
         * file has.
         */
        DeviceColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.nameIndex = getValidColumnIndex(path, table, "Device", "name");
            indicesMap.put("name", this.nameIndex);
            this.ipIndex = getValidColumnIndex(path, table, "Device", "ip");
            indicesMap.put("ip", this.ipIndex);
            setIndicesMap(indicesMap);
        }
    }

    private final DeviceColumnInfo columnInfo;

    DeviceRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (DeviceColumnInfo) columnInfo;
    }

    @Override
    public String getName() {
        realm.checkIfValid();
        return row.getString(columnInfo.nameIndex);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        if (value == null) {
            // Name is the primary key and its column is created non-nullable, so null is refused.
            throw new IllegalArgumentException("Trying to set non-nullable field name to null.");
        }
        row.setString(columnInfo.nameIndex, value);
    }

    @Override
    public String getIp() {
        realm.checkIfValid();
        return row.getString(columnInfo.ipIndex);
    }

    @Override
    public void setIp(String value) {
        realm.checkIfValid();
        if (value == null) {
            // ip may be null, as a Device built with the no-argument constructor has none until
            // set.
            row.setNull(columnInfo.ipIndex);
        } else {
            row.setString(columnInfo.ipIndex, value);
        }
    }

    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Device")) {
            Table table = transaction.getTable("class_Device");
            table.addColumn(ColumnType.STRING, "name", false);
            table.addColumn(ColumnType.STRING, "ip", true);
            // Indexed because copyOrUpdate looks a device up by name.
            table.addSearchIndex(table.getColumnIndex("name"));
            table.setPrimaryKey("name");
            return table;
        }
        return transaction.getTable("class_Device");
    }

    public static DeviceColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Device")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Device class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Device");
        // Two columns are expected; any other count means the file does not match the Device model
        // and needs a migration.
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        final DeviceColumnInfo columnInfo = new DeviceColumnInfo(transaction.getPath(), table);
        // copyOrUpdate searches the table's primary key column, so it must be the name column.
        if (table.getPrimaryKey() != columnInfo.nameIndex) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'name' in existing Realm file. Add @PrimaryKey.");
        }
        return columnInfo;
    }

    public static Device copyOrUpdate(Realm realm, Device object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // A Device already held by a Realm at this path is returned unchanged; anything else is
        // written into this Realm.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        if (update) {
            Table table = realm.getTable(Device.class);
            if (object.getName() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            // Example: a player named P found again at a new host:port matches P's row, and update
            // overwrites only its ip; -1 means no such row.
            long rowIndex = table.findFirstString(table.getPrimaryKey(), object.getName());
            if (rowIndex != -1L) {
                Device realmObject = new DeviceRealmProxy(realm.getColumnInfo(Device.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                cache.put(object, (RealmObjectProxy) realmObject);
                return update(realm, realmObject, object, cache);
            }
        }
        // Reached when update is false or no row has this name.
        return copy(realm, object, update, cache);
    }

    public static Device copy(Realm realm, Device newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Device realmObject = realm.createObject(Device.class, newObject.getName());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setIp(newObject.getIp());
        return realmObject;
    }

    static Device update(Realm realm, Device realmObject, Device newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // The name is the key the row was matched by, so only ip is written.
        realmObject.setIp(newObject.getIp());
        return realmObject;
    }
}
