/*
 * Maps the TrackCover model onto a Realm table named "class_TrackCover", turning each getter and
 * setter into a read or write of one column in the row the proxy is bound to. Schema work comes
 * first: initTable creates five string columns with "key" as an indexed, non-null primary key, and
 * validateTable checks an existing table against that shape and returns a TrackCoverColumnInfo
 * holding the column indices. Proxies are built from that column info and then given their realm
 * and row fields before any accessor runs. The JSON loaders and copyOrUpdate fill or locate rows
 * through the same setters, using the key to find existing rows when updating.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.quavilix.amatilinea.Models.TrackCover;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackCoverRealmProxy extends TrackCover
    implements RealmObjectProxy {

    /**
     * Resolves each field's column index once per table, so accessors address columns by number
     * rather than by name; the map passed to setIndicesMap pairs each field name with the same
     * index stored in the matching field.
     */
    static final class TrackCoverColumnInfo extends ColumnInfo {
        
        public final long keyIndex;
        public final long trackIndex;
        public final long artistIndex;
        public final long smallIndex;
        public final long bigIndex;

        /**
         * Indices are looked up in the order key, track, artist, small, big. The realm path, class
         * name and field name are passed to getValidColumnIndex for each lookup.
         */
        TrackCoverColumnInfo(String path, Table table) {
            // A capacity of 5 matches the five fields stored below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(5);
            this.keyIndex = getValidColumnIndex(path, table, "TrackCover", "key");
            indicesMap.put("key", this.keyIndex);
            this.trackIndex = getValidColumnIndex(path, table, "TrackCover", "track");
            indicesMap.put("track", this.trackIndex);
            this.artistIndex = getValidColumnIndex(path, table, "TrackCover", "artist");
            indicesMap.put("artist", this.artistIndex);
            this.smallIndex = getValidColumnIndex(path, table, "TrackCover", "small");
            indicesMap.put("small", this.smallIndex);
            this.bigIndex = getValidColumnIndex(path, table, "TrackCover", "big");
            indicesMap.put("big", this.bigIndex);
            
            setIndicesMap(indicesMap);
        }
    }

    private final TrackCoverColumnInfo columnInfo;
    /**
     * Field names in column order, wrapped unmodifiable so that callers of getFieldNames share one
     * list and cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("key");
        fieldNames.add("track");
        fieldNames.add("artist");
        fieldNames.add("small");
        fieldNames.add("big");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast requires a TrackCoverColumnInfo, such as the one validateTable returns; any other
     * ColumnInfo throws ClassCastException. The realm and row fields are not set here, so callers
     * assign them before using accessors, as createOrUpdateUsingJsonObject and copyOrUpdate do.
     */
    TrackCoverRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (TrackCoverColumnInfo) columnInfo;
    }

    @Override
    public String getKey() {
        // Every accessor runs the realm's validity check first, so a failure surfaces there before
        // the row is read or written.
        realm.checkIfValid();
        return row.getString(columnInfo.keyIndex);
    }

    @Override
    public void setKey(String value) {
        realm.checkIfValid();
        // The key column is created non-nullable, so null is rejected here with an exception,
        // whereas the other setters turn null into setNull.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field key to null.");
        }
        row.setString(columnInfo.keyIndex, value);
    }

    @Override
    public String getTrack() {
        realm.checkIfValid();
        return row.getString(columnInfo.trackIndex);
    }

    @Override
    public void setTrack(String value) {
        realm.checkIfValid();
        // The track column is nullable, so null clears the cell through setNull instead of
        // reaching setString; artist, small and big follow the same pattern.
        if (value == null) {
            row.setNull(columnInfo.trackIndex);
            return;
        }
        row.setString(columnInfo.trackIndex, value);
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
            row.setNull(columnInfo.artistIndex);
            return;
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
            row.setNull(columnInfo.smallIndex);
            return;
        }
        row.setString(columnInfo.smallIndex, value);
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
            return;
        }
        row.setString(columnInfo.bigIndex, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Columns are added only when the table is absent; an existing table is returned as is,
        // and checking its shape is left to validateTable.
        if (!transaction.hasTable("class_TrackCover")) {
            Table table = transaction.getTable("class_TrackCover");
            // The third argument is nullability: false for key and true for the other four,
            // matching which setters accept null.
            table.addColumn(ColumnType.STRING, "key", false);
            table.addColumn(ColumnType.STRING, "track", true);
            table.addColumn(ColumnType.STRING, "artist", true);
            table.addColumn(ColumnType.STRING, "small", true);
            table.addColumn(ColumnType.STRING, "big", true);
            // Both the search index and the primary key on "key" are set here because
            // validateTable rejects a table lacking either.
            table.addSearchIndex(table.getColumnIndex("key"));
            table.setPrimaryKey("key");
            return table;
        }
        return transaction.getTable("class_TrackCover");
    }

    /**
     * Checks run in a fixed order: the table exists, it has exactly five columns, then for each
     * field its presence, STRING type and nullability; "key" must also be non-nullable, the
     * primary key and indexed. The first failed check throws RealmMigrationNeededException
     * carrying the realm path.
     */
    public static TrackCoverColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_TrackCover")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The TrackCover class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_TrackCover");
        if (table.getColumnCount() != 5) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // The loop bound of 5 relies on the column count check just above; each column name maps
        // to its type for the presence and type checks below.
        for (long i = 0; i < 5; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The column info is built before the per-field checks because the nullability checks read
        // its indices.
        final TrackCoverColumnInfo columnInfo = new TrackCoverColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("key")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'key' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("key") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'key' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.keyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'key' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'key' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // getPrimaryKey yields a column index, which is compared with the index of the column
        // named "key".
        if (table.getPrimaryKey() != table.getColumnIndex("key")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'key' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("key"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'key' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("track")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'track' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("track") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'track' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.trackIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'track' is required. Either set @Required to field 'track' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("artist")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'artist' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("artist") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'artist' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.artistIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'artist' is required. Either set @Required to field 'artist' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("small")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'small' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("small") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'small' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.smallIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'small' is required. Either set @Required to field 'small' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("big")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'big' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("big") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'big' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.bigIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'big' is required. Either set @Required to field 'big' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    /**
     * The same name is used by initTable and validateTable to find the table.
     */
    public static String getTableName() {
        return "class_TrackCover";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true and a non-null "key" in the JSON, the row holding that key is looked up and
     * bound to a new proxy; in every other case, including no matching row, a new object is
     * created. Fields are then copied only when present in the JSON, so absent fields keep their
     * current values, while an explicit null goes through the setter and a null key therefore
     * throws IllegalArgumentException.
     */
    public static TrackCover createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        TrackCover obj = null;
        if (update) {
            Table table = realm.getTable(TrackCover.class);
            long pkColumnIndex = table.getPrimaryKey();
            // isNull is true both for a missing "key" and for a JSON null, so either case skips
            // the lookup and falls through to creating a new object.
            if (!json.isNull("key")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("key"));
                // findFirstString returns -1 when no row has this key.
                if (rowIndex != -1L) {
                    final TrackCoverRealmProxy objProxy = new TrackCoverRealmProxy(realm.getColumnInfo(TrackCover.class));
                    objProxy.realm = realm;
                    objProxy.row = table.getUncheckedRow(rowIndex);
                    obj = objProxy;
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(TrackCover.class);
        }
        // has and isNull together separate three cases: absent leaves the field alone, null clears
        // it, and a value sets it.
        if (json.has("key")) {
            if (json.isNull("key")) {
                obj.setKey(null);
            } else {
                obj.setKey(json.getString("key"));
            }
        }
        if (json.has("track")) {
            if (json.isNull("track")) {
                obj.setTrack(null);
            } else {
                obj.setTrack(json.getString("track"));
            }
        }
        if (json.has("artist")) {
            if (json.isNull("artist")) {
                obj.setArtist(null);
            } else {
                obj.setArtist(json.getString("artist"));
            }
        }
        if (json.has("small")) {
            if (json.isNull("small")) {
                obj.setSmall(null);
            } else {
                obj.setSmall(json.getString("small"));
            }
        }
        if (json.has("big")) {
            if (json.isNull("big")) {
                obj.setBig(null);
            } else {
                obj.setBig(json.getString("big"));
            }
        }
        return obj;
    }

    /**
     * A new object is always created before reading, with no lookup by key. Names may arrive in
     * any order; unknown names have their values skipped so the reader stays aligned on the next
     * name. For a null token, skipValue consumes it before the setter runs, otherwise the next
     * nextName call would fail on the unread null.
     */
    public static TrackCover createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        TrackCover obj = realm.createObject(TrackCover.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("key")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setKey(null);
                } else {
                    obj.setKey(reader.nextString());
                }
            } else if (name.equals("track")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setTrack(null);
                } else {
                    obj.setTrack(reader.nextString());
                }
            } else if (name.equals("artist")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setArtist(null);
                } else {
                    obj.setArtist(reader.nextString());
                }
            } else if (name.equals("small")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSmall(null);
                } else {
                    obj.setSmall(reader.nextString());
                }
            } else if (name.equals("big")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setBig(null);
                } else {
                    obj.setBig(reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        // Consumes the closing brace, which the loop leaves unread once hasNext turns false.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object itself when it already belongs to a realm with the same path. Otherwise,
     * when updating, a non-null key is required and the row with that key is found; if it exists,
     * a proxy for it is cached and its non-key fields are overwritten by update. If update is
     * false or no row matches, copy inserts a new row.
     */
    public static TrackCover copyOrUpdate(Realm realm, TrackCover object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // Objects from a different realm file, or with no realm, fall through and are copied or
        // merged into this realm.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        boolean canUpdate = update;
        TrackCover realmObject = null;
        if (canUpdate) {
            Table table = realm.getTable(TrackCover.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (object.getKey() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getKey());
            if (rowIndex != -1L) {
                realmObject = new TrackCoverRealmProxy(realm.getColumnInfo(TrackCover.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The cache maps the source object to its proxy in this realm, and the entry is
                // added before the fields are overwritten.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row has this key, so copy creates one instead.
                canUpdate = false;
            }
        }
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * The row is created with the key as its primary key value, and the cache entry is recorded
     * before the remaining fields are set; setKey then writes the same key again.
     */
    public static TrackCover copy(Realm realm, TrackCover newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        TrackCover realmObject = realm.createObject(TrackCover.class, newObject.getKey());
        cache.put(newObject, (RealmObjectProxy) realmObject);

        realmObject.setKey(newObject.getKey());
        realmObject.setTrack(newObject.getTrack());
        realmObject.setArtist(newObject.getArtist());
        realmObject.setSmall(newObject.getSmall());
        realmObject.setBig(newObject.getBig());
        return realmObject;
    }

    /**
     * The key is not written because realmObject was found by that same key, so the two already
     * match.
     */
    static TrackCover update(Realm realm, TrackCover realmObject, TrackCover newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setTrack(newObject.getTrack());
        realmObject.setArtist(newObject.getArtist());
        realmObject.setSmall(newObject.getSmall());
        realmObject.setBig(newObject.getBig());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object returns a fixed string, so none of the accessors below, each of which
        // checks validity, are reached.
        if (!isValid()) {
            return "Invalid object";
        }
        // For key "a1" with all other fields null, the result is "TrackCover =
        // [{key:a1},{track:null},{artist:null},{small:null},{big:null}]".
        StringBuilder stringBuilder = new StringBuilder("TrackCover = [");
        stringBuilder.append("{key:");
        stringBuilder.append(getKey());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{track:");
        stringBuilder.append(getTrack() != null ? getTrack() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{artist:");
        stringBuilder.append(getArtist() != null ? getArtist() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{small:");
        stringBuilder.append(getSmall() != null ? getSmall() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{big:");
        stringBuilder.append(getBig() != null ? getBig() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The hash uses the realm path, table name and row index, the same identity equals compares,
     * so two proxies on the same row hash alike; field values are not used, so setting fields does
     * not change the hash.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR of its high and low halves; an index of 5
        // contributes 5, since its high half is zero.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means only another TrackCoverRealmProxy can be equal, never a plain
        // TrackCover.
        if (o == null || getClass() != o.getClass()) return false;

        TrackCoverRealmProxy aTrackCover = (TrackCoverRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aTrackCover.realm.getPath();
        // Two null paths count as equal; one null and one non-null do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aTrackCover.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same realm and table but a different row index means a different object, even if every
        // field value matches.
        if (row.getIndex() != aTrackCover.row.getIndex()) return false;

        return true;
    }

}
