/*
 * Binds the AlbumCover model to a Realm table named "class_AlbumCover" that has five string
 * columns: the non-nullable primary key "key" and four nullable columns. initTable creates the
 * table when it is absent, and validateTable checks an existing one and returns the column indices
 * that each proxy instance then uses to read and write its row. Getters and setters act through
 * the realm and row fields reached via AlbumCover, and each one checks the Realm before touching
 * the row. The static JSON, copy and update helpers either create new rows or find existing ones
 * by primary key, then fill them through those setters.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.quavilix.amatilinea.Models.AlbumCover;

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

public class AlbumCoverRealmProxy extends AlbumCover
    implements RealmObjectProxy {

    /**
     * Holds the column index of each of the five fields, resolved by name once per table so the
     * accessors never look up a name on each call.
     */
    static final class AlbumCoverColumnInfo extends ColumnInfo {

        public final long keyIndex;
        public final long albumIndex;
        public final long artistIndex;
        public final long smallIndex;
        public final long bigIndex;

        /**
         * Each getValidColumnIndex call resolves one field name in the given table. The same five
         * indices are then registered as a name-to-index map through setIndicesMap.
         */
        AlbumCoverColumnInfo(String path, Table table) {
            // Capacity 5 matches the five entries put below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(5);
            this.keyIndex = getValidColumnIndex(path, table, "AlbumCover", "key");
            indicesMap.put("key", this.keyIndex);

            this.albumIndex = getValidColumnIndex(path, table, "AlbumCover", "album");
            indicesMap.put("album", this.albumIndex);

            this.artistIndex = getValidColumnIndex(path, table, "AlbumCover", "artist");
            indicesMap.put("artist", this.artistIndex);

            this.smallIndex = getValidColumnIndex(path, table, "AlbumCover", "small");
            indicesMap.put("small", this.smallIndex);

            this.bigIndex = getValidColumnIndex(path, table, "AlbumCover", "big");
            indicesMap.put("big", this.bigIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Set once by the constructor; every getter and setter takes its column index from here.
     */
    private final AlbumCoverColumnInfo columnInfo;

    /**
     * Field names in declaration order, wrapped unmodifiable so callers of getFieldNames cannot
     * alter the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("key");
        fieldNames.add("album");
        fieldNames.add("artist");
        fieldNames.add("small");
        fieldNames.add("big");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The argument must be an AlbumCoverColumnInfo or the cast throws. realm and row are not set
     * here: createOrUpdateUsingJsonObject and copyOrUpdate assign both right after construction,
     * and no accessor works until they are set.
     */
    AlbumCoverRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (AlbumCoverColumnInfo) columnInfo;
    }


    @Override
    public String getKey() {
        realm.checkIfValid();
        return row.getString(columnInfo.keyIndex);
    }

    @Override
    public void setKey(String value) {
        // key is the only setter that rejects null, because initTable creates its column as
        // non-nullable. The other setters store null with setNull instead.
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field key to null.");
        }
        row.setString(columnInfo.keyIndex, value);
    }

    @Override
    public String getAlbum() {
        realm.checkIfValid();
        return row.getString(columnInfo.albumIndex);
    }

    @Override
    public void setAlbum(String value) {
        realm.checkIfValid();
        if (value == null) {
            // album is nullable, so a Java null is stored as an explicit null cell rather than an
            // empty string.
            row.setNull(columnInfo.albumIndex);
        } else {
            row.setString(columnInfo.albumIndex, value);
        }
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
        } else {
            row.setString(columnInfo.artistIndex, value);
        }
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

    /**
     * The third addColumn argument is the nullability flag, so only key is created as required.
     * When the table already exists it is returned as it is, with no column check; validateTable
     * does that.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_AlbumCover")) {
            Table table = transaction.getTable("class_AlbumCover");
            table.addColumn(ColumnType.STRING, "key", false);
            table.addColumn(ColumnType.STRING, "album", true);
            table.addColumn(ColumnType.STRING, "artist", true);
            table.addColumn(ColumnType.STRING, "small", true);
            table.addColumn(ColumnType.STRING, "big", true);
            // validateTable demands both the search index and the primary key on key, so a table
            // created here passes those checks.
            table.addSearchIndex(table.getColumnIndex("key"));
            table.setPrimaryKey("key");
            return table;
        }
        return transaction.getTable("class_AlbumCover");
    }

    /**
     * Checks run in a fixed order: the table exists, it has exactly 5 columns, and then for each
     * field its presence, STRING type and nullability. key must also be the primary key and have a
     * search index. The first failed check throws RealmMigrationNeededException carrying the Realm
     * file path.
     */
    public static AlbumCoverColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_AlbumCover")){
            throw new RealmMigrationNeededException(transaction.getPath(), "The AlbumCover class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_AlbumCover");
        if (table.getColumnCount() != 5) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // The column count was just confirmed to be 5, so indices 0 to 4 cover every column.
        for (long i = 0; i < 5; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field presence checks, so its constructor resolves all five names
        // before any missing-field message below can be reached.
        final AlbumCoverColumnInfo columnInfo = new AlbumCoverColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("key")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'key' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("key") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'key' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.keyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'key' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'key' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Compares the table's primary key column index with the index of the column named "key".
        if (table.getPrimaryKey() != table.getColumnIndex("key")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'key' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("key"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'key' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("album")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'album' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("album") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'album' in existing Realm file.");
        }
        // This check is the reverse of the one on key: album must be nullable, so a required
        // column is rejected.
        if (!table.isColumnNullable(columnInfo.albumIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'album' is required. Either set @Required to field 'album' or migrate using io.realm.internal.Table.convertColumnToNullable().");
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

    public static String getTableName() {
        return "class_AlbumCover";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true and a non-null "key", a row that already has that key is wrapped in a new
     * proxy and overwritten. Otherwise createObject adds a new row. Only properties present in the
     * JSON are written; absent ones keep their current values.
     */
    public static AlbumCover createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        AlbumCover obj = null;
        if (update) {
            Table table = realm.getTable(AlbumCover.class);
            long pkColumnIndex = table.getPrimaryKey();
            // org.json's isNull is true both for a missing key and for a JSON null, so either case
            // skips the lookup and leads to a new row. For example, {"key":"k1","album":null} with
            // update true and an existing row k1 finds that row, sets album to null and leaves
            // artist, small and big unchanged.
            if (!json.isNull("key")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("key"));
                if (rowIndex != -1L) {
                    obj = new AlbumCoverRealmProxy(realm.getColumnInfo(AlbumCover.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // Unlike copy, this createObject call passes no key; the key is written afterwards by
            // setKey if the JSON has one.
            obj = realm.createObject(AlbumCover.class);
        }
        if (json.has("key")) {
            // An explicit JSON null for key reaches setKey(null), which throws
            // IllegalArgumentException.
            if (json.isNull("key")) {
                obj.setKey(null);
            } else {
                obj.setKey(json.getString("key"));
            }
        }
        if (json.has("album")) {
            if (json.isNull("album")) {
                obj.setAlbum(null);
            } else {
                obj.setAlbum(json.getString("album"));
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
     * Always creates a new row before reading, with no primary-key lookup. Fields are set in the
     * order they appear in the stream, and a repeated name overwrites the earlier value.
     */
    public static AlbumCover createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        AlbumCover obj = realm.createObject(AlbumCover.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("key")) {
                // A null token still has to be consumed with skipValue so the reader moves on to
                // the next name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setKey(null);
                } else {
                    obj.setKey(reader.nextString());
                }
            } else if (name.equals("album")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setAlbum(null);
                } else {
                    obj.setAlbum(reader.nextString());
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
                // Unknown names are skipped together with their whole value, nested objects and
                // arrays included.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * cache maps each source object to the managed proxy written for it. With update true, a row
     * that already has the object's key is updated in place; otherwise a new row is copied in.
     */
    public static AlbumCover copyOrUpdate(Realm realm, AlbumCover object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Objects already managed by this Realm are returned unchanged
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        AlbumCover realmObject = null;
        // canUpdate drops to false when no row has the key, so an update request falls back to
        // copy and a new row.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(AlbumCover.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A null key throws only on this update path; the copy path passes the key straight to
            // createObject.
            if (object.getKey() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getKey());
            if (rowIndex != -1L) {
                realmObject = new AlbumCoverRealmProxy(realm.getColumnInfo(AlbumCover.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The source object is mapped in cache before update writes the fields.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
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
     * The row is created with the key value already set, and setKey then writes the same value
     * again. The cache entry is added before the other fields are copied.
     */
    public static AlbumCover copy(Realm realm, AlbumCover newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        AlbumCover realmObject = realm.createObject(AlbumCover.class, newObject.getKey());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setKey(newObject.getKey());
        realmObject.setAlbum(newObject.getAlbum());
        realmObject.setArtist(newObject.getArtist());
        realmObject.setSmall(newObject.getSmall());
        realmObject.setBig(newObject.getBig());
        return realmObject;
    }

    /**
     * Only the four non-key fields are written; key is left alone because the row was found by it.
     */
    static AlbumCover update(Realm realm, AlbumCover realmObject, AlbumCover newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setAlbum(newObject.getAlbum());
        realmObject.setArtist(newObject.getArtist());
        realmObject.setSmall(newObject.getSmall());
        realmObject.setBig(newObject.getBig());
        return realmObject;
    }

    /**
     * Nullable fields print as "null" when empty; key is appended directly, and StringBuilder also
     * prints a null String as "null".
     */
    @Override
    public String toString() {
        // Checked first, because the getters below would call checkIfValid and read the row.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("AlbumCover = [");
        stringBuilder.append("{key:");
        stringBuilder.append(getKey());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{album:");
        stringBuilder.append(getAlbum() != null ? getAlbum() : "null");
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
     * Built from the same three values equals compares (Realm path, table name and row index), so
     * equal proxies always produce the same hash.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR-ing its high and low halves; for row 5 the
        // high half is 0, so this term adds 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point to the same row in the same table of the same Realm
     * file, even if they are separate instances, such as one from copyOrUpdate and one from a JSON
     * update of the same key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass must match exactly, a plain AlbumCover that is not a proxy never equals
        // a proxy, even with the same field values.
        if (o == null || getClass() != o.getClass()) return false;

        AlbumCoverRealmProxy aAlbumCover = (AlbumCoverRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aAlbumCover.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aAlbumCover.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aAlbumCover.row.getIndex()) return false;

        return true;
    }

}
