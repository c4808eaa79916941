/*
 * Stand-in for the Realm database (io.realm), which no registry here serves in a form that runs on
 * this host: a small in-memory store, one per Realm path, that lasts while the process runs. It
 * works as Realm does, through the generated <Class>RealmProxy classes beside the models: their
 * initTable and validateTable give the schema, copyOrUpdate writes, and objects read back are
 * proxies bound to a row.
 */
package io.realm;

import android.content.Context;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Realm {
    private static final Map<String, ImplicitTransaction> STORES = new HashMap<String, ImplicitTransaction>();

    private final String path;
    private final ImplicitTransaction transaction;
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<Class<?>, ColumnInfo>();
    private boolean inTransaction;
    boolean closed;

    private Realm(String path) {
        this.path = path;
        synchronized (STORES) {
            ImplicitTransaction store = STORES.get(path);
            if (store == null) {
                store = new ImplicitTransaction(path);
                STORES.put(path, store);
            }
            transaction = store;
        }
    }

    /**
     * Each call here returns a new instance sharing the store for that path. Realm instead caches
     * one instance per thread and counts references.
     */
    public static Realm getInstance(Context context) {
        return new Realm(new File(context.getFilesDir(), "default.realm").getPath());
    }

    public String getPath() {
        return path;
    }

    /**
     * Only closed is tested here. Realm also throws when an instance is used from a thread other
     * than the one that opened it.
     */
    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /**
     * Here close only marks this instance and the store stays. Realm frees resources when the last
     * instance on the thread is closed.
     */
    public void close() {
        closed = true;
    }

    public void beginTransaction() {
        checkIfValid();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        inTransaction = false;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Class<?> clazz = object.getClass();
        while (clazz.getSuperclass() != RealmObject.class) {
            clazz = clazz.getSuperclass();
        }
        return (E) callProxy(clazz, "copyOrUpdate", new Class<?>[]{Realm.class, clazz, boolean.class, Map.class},
                this, object, true, new HashMap<RealmObject, RealmObjectProxy>());
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        return bind(clazz, getTable(clazz).addEmptyRow());
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Table table = getTable(clazz);
        // Only String primary keys work in this stub, while Realm also accepts numeric ones.
        if (table.findFirstString(table.getPrimaryKey(), (String) primaryKeyValue) != -1L) {
            throw new IllegalArgumentException("Value already exists: " + primaryKeyValue);
        }
        E object = createObject(clazz);
        object.row.setString(table.getPrimaryKey(), (String) primaryKeyValue);
        return object;
    }

    public Table getTable(Class<? extends RealmObject> clazz) {
        getColumnInfo(clazz);
        return transaction.getTable("class_" + clazz.getSimpleName());
    }

    public ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        checkIfValid();
        ColumnInfo info = columnInfos.get(clazz);
        if (info == null) {
            Class<?>[] types = {ImplicitTransaction.class};
            callProxy(clazz, "initTable", types, transaction);
            info = (ColumnInfo) callProxy(clazz, "validateTable", types, transaction);
            columnInfos.put(clazz, info);
        }
        return info;
    }

    /**
     * A proxy of clazz bound to row rowIndex of its table.
     */
    <E extends RealmObject> E bind(Class<E> clazz, long rowIndex) {
        try {
            Constructor<?> constructor = proxyClass(clazz).getDeclaredConstructor(ColumnInfo.class);
            constructor.setAccessible(true);
            @SuppressWarnings("unchecked")
            E object = (E) constructor.newInstance(getColumnInfo(clazz));
            object.realm = this;
            object.row = getTable(clazz).getUncheckedRow(rowIndex);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " is not part of the schema for this Realm", e);
        }
    }

    private void checkInTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static Class<?> proxyClass(Class<?> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
    }

    private static Object callProxy(Class<?> clazz, String name, Class<?>[] types, Object... args) {
        try {
            Method method = proxyClass(clazz).getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " is not part of the schema for this Realm", e);
        }
    }
}
