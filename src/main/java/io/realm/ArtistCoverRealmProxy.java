/*
 * Stores ArtistCover objects in the class_ArtistCover table: artist, a required indexed string
 * that is the primary key, and small and big, both nullable strings. initTable creates the table
 * when absent; validateTable checks an existing one and resolves column positions into an
 * ArtistCoverColumnInfo that each proxy uses to reach its row. Every getter and setter checks the
 * owning Realm before touching the row. copyOrUpdate turns a plain object into a stored one,
 * reusing the row with the same artist or creating one through copy.
 */
package io.realm;

import com.quavilix.amatilinea.Models.ArtistCover;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * Backs each ArtistCover getter and setter with a column of one row in the class_ArtistCover table,
 * keyed by artist.
 */
public class ArtistCoverRealmProxy extends ArtistCover
    implements RealmObjectProxy {

    /**
     * Positions are looked up by field name in the table at hand rather than assumed, so they
     * follow whatever column order the file has.
     */
    static final class ArtistCoverColumnInfo extends ColumnInfo {

        public final long artistIndex;
        public final long smallIndex;
        public final long bigIndex;

        ArtistCoverColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            this.artistIndex = getValidColumnIndex(path, table, "ArtistCover", "artist");
            indicesMap.put("artist", this.artistIndex);
            this.smallIndex = getValidColumnIndex(path, table, "ArtistCover", "small");
            indicesMap.put("small", this.smallIndex);
            this.bigIndex = getValidColumnIndex(path, table, "ArtistCover", "big");
            indicesMap.put("big", this.bigIndex);
            setIndicesMap(indicesMap);
        }
    }

    private final ArtistCoverColumnInfo columnInfo;

    ArtistCoverRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ArtistCoverColumnInfo) columnInfo;
    }

    @Override
    public String getArtist() {
        realm.checkIfValid();
        return row.getString(columnInfo.artistIndex);
    }

    @Override
    public void setArtist(String value) {
        realm.checkIfValid();
        if (value == null) {
            // Artist is the primary key and its column is created non-nullable, so null is refused
            // before it reaches the row.
            throw new IllegalArgumentException("Trying to set non-nullable field artist to null.");
        }
        row.setString(columnInfo.artistIndex, value);
    }

    @Override
    public String getSmall() {
        realm.checkIfValid();
        return row.getString(columnInfo.smallIndex);
    }

    @Override
    public void setSmall(String value) {
        realm.checkIfValid();
        if (value == null) {
            // Small is nullable, so a null value is written with setNull instead of setString.
            row.setNull(columnInfo.smallIndex);
        } else {
            row.setString(columnInfo.smallIndex, value);
        }
    }

    @Override
    public String getBig() {
        realm.checkIfValid();
        return row.getString(columnInfo.bigIndex);
    }

    @Override
    public void setBig(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.bigIndex);
        } else {
            row.setString(columnInfo.bigIndex, value);
        }
    }

    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ArtistCover")) {
            Table table = transaction.getTable("class_ArtistCover");
            table.addColumn(ColumnType.STRING, "artist", false);
            table.addColumn(ColumnType.STRING, "small", true);
            table.addColumn(ColumnType.STRING, "big", true);
            // Indexed because copyOrUpdate looks rows up by artist.
            table.addSearchIndex(table.getColumnIndex("artist"));
            table.setPrimaryKey("artist");
            return table;
        }
        return transaction.getTable("class_ArtistCover");
    }

    public static ArtistCoverColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ArtistCover")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ArtistCover class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ArtistCover");
        // Three columns are expected; any other count means the file was written for a different
        // model and needs a migration.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        final ArtistCoverColumnInfo columnInfo = new ArtistCoverColumnInfo(transaction.getPath(), table);
        // Matching columns are not enough: copyOrUpdate searches the table's primary key column,
        // so it must be the artist column.
        if (table.getPrimaryKey() != columnInfo.artistIndex) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'artist' in existing Realm file. Add @PrimaryKey.");
        }
        return columnInfo;
    }

    public static ArtistCover copyOrUpdate(Realm realm, ArtistCover object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object already held by a Realm at the same path is returned as is; one from another
        // Realm file is copied into this one.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        if (update) {
            Table table = realm.getTable(ArtistCover.class);
            if (object.getArtist() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            // Example: saving a cover for artist X when X's row exists finds that row, wraps it in
            // a new proxy and overwrites small and big; -1 means no such row, so copy adds one.
            long rowIndex = table.findFirstString(table.getPrimaryKey(), object.getArtist());
            if (rowIndex != -1L) {
                ArtistCover realmObject = new ArtistCoverRealmProxy(realm.getColumnInfo(ArtistCover.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                cache.put(object, (RealmObjectProxy) realmObject);
                return update(realm, realmObject, object, cache);
            }
        }
        return copy(realm, object, update, cache);
    }

    public static ArtistCover copy(Realm realm, ArtistCover newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // createObject takes the primary key value, so the row exists with its artist before small
        // and big are copied in.
        ArtistCover realmObject = realm.createObject(ArtistCover.class, newObject.getArtist());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setSmall(newObject.getSmall());
        realmObject.setBig(newObject.getBig());
        return realmObject;
    }

    static ArtistCover update(Realm realm, ArtistCover realmObject, ArtistCover newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // Artist is left alone: it is the key the row was matched by, so only small and big can
        // differ.
        realmObject.setSmall(newObject.getSmall());
        realmObject.setBig(newObject.getBig());
        return realmObject;
    }
}
