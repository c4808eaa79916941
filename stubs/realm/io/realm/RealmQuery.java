/*
 * Part of the in-memory Realm stand-in (see Realm.java): a query of equal-to conditions on string
 * fields, all of which must hold.
 */
package io.realm;

import io.realm.internal.Table;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Map<Long, String> conditions = new LinkedHashMap<Long, String>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Long column = realm.getColumnInfo(clazz).getIndicesMap().get(fieldName);
        if (column == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        // A second equalTo on the same field replaces the first condition here, where Realm would
        // require both values to hold.
        conditions.put(column, value);
        return this;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        Table table = realm.getTable(clazz);
        RealmResults<E> results = new RealmResults<E>();
        for (long i = 0; i < table.size(); i++) {
            boolean match = true;
            for (Map.Entry<Long, String> condition : conditions.entrySet()) {
                String value = table.getUncheckedRow(i).getString(condition.getKey());
                match &= condition.getValue() == null ? value == null : condition.getValue().equals(value);
            }
            if (match) {
                results.add(realm.bind(clazz, i));
            }
        }
        return results;
    }
}
