/*
 * Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. Each
 * configuration (by name) is one store of objects kept in memory for the life of the process: the
 * objects handed in are the stored ones, queries match fields by name (equality, or-groups) and
 * sort them, results are live, and the primary key is the field "id". There is no file, so a
 * Realm opens empty and no migration runs.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

public class Realm implements Closeable {
    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** getDefaultInstance */
    public static synchronized Realm n() {
        if (context == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration before calling this method.");
        }
        Store store = stores.get(defaultConfiguration.name);
        if (store == null) {
            store = new Store();
            stores.put(defaultConfiguration.name, store);
        }
        return new Realm(store);
    }

    /** setDefaultConfiguration */
    public static synchronized void b(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** deleteRealm */
    public static synchronized boolean c(RealmConfiguration configuration) {
        Store store = stores.remove(configuration.name);
        if (store != null) {
            store.clearAll();
        }
        // Always true, even while an instance is open; Realm throws IllegalStateException when
        // asked to delete an open Realm.
        return true;
    }

    /** executeTransaction */
    public void a(Transaction transaction) {
        synchronized (store) {
            // Changes made before an exception stay stored, unlike Realm, which cancels the
            // transaction and rolls them back.
            transaction.execute(this);
        }
    }

    /** where */
    public <E extends RealmModel> RealmQuery<E> a(Class<E> type) {
        return new RealmQuery<>(store, type);
    }

    /** delete(Class): every object of the class */
    public <E extends RealmModel> void b(Class<E> type) {
        store.clear(type);
    }

    /** insertOrUpdate */
    public void a(RealmModel object) {
        store.upsert(object);
    }

    /** copyToRealmOrUpdate */
    public <E extends RealmModel> E b(E object) {
        return store.upsert(object);
    }

    /** copyToRealm: the primary key must be new */
    public <E extends RealmModel> E c(E object) {
        if (store.find(object.getClass(), Store.value(object, "id")) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + Store.value(object, "id"));
        }
        // A class that implements RealmModel without extending RealmObject fails this cast, though
        // Realm accepts such classes through @RealmClass.
        store.add((RealmObject) object);
        return object;
    }

    /** createObject(Class, primaryKeyValue) */
    public <E extends RealmModel> E a(Class<E> type, Object primaryKey) {
        if (store.find(type, primaryKey) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKey);
        }
        try {
            E object = type.newInstance();
            Store.field(type, "id").set(object, primaryKey);
            store.add((RealmObject) object);
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** isClosed */
    public boolean k() {
        return closed;
    }

    @Override
    public void close() {
        // Only sets the flag: queries and writes still work afterwards, unlike Realm, which throws
        // IllegalStateException on a closed instance.
        closed = true;
    }
}
