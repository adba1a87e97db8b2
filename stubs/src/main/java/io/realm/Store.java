/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The objects of one Realm, table by table, kept in memory. */
final class Store {
    /** Counts every write to any Realm, so live results know when to look again. */
    static int version;
    private static final List<WeakReference<ai>> adapters = new ArrayList<>();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    synchronized List<RealmObject> table(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(type, table);
        }
        return table;
    }

    synchronized void add(RealmObject object) {
        object.store = this;
        object.deleted = false;
        table(object.getClass()).add(object);
        link(object);
        changed();
    }

    /** The objects in the object's lists are stored with it, as Realm copies linked objects. */
    private void link(Object object) {
        // Only RealmList fields are followed, so an object held in a single link field is not
        // stored with its owner as Realm would store it.
        for (Field field : fields(object.getClass())) {
            Object list = value(object, field.getName());
            for (int i = 0; list instanceof RealmList && i < ((RealmList) list).size(); i++) {
                ((RealmList) list).set(i, upsert(((RealmList) list).get(i)));
            }
        }
    }

    synchronized void remove(RealmObject object) {
        Iterator<RealmObject> rows = table(object.getClass()).iterator();
        while (rows.hasNext()) {
            if (rows.next() == object) {
                rows.remove();
            }
        }
        object.deleted = true;
        changed();
    }

    synchronized void clear(Class<?> type) {
        for (RealmObject object : table(type)) {
            object.deleted = true;
        }
        table(type).clear();
        changed();
    }

    synchronized void clearAll() {
        for (Class<?> type : new ArrayList<>(tables.keySet())) {
            clear(type);
        }
    }

    /** The stored object with this primary key ("id"), or null. */
    synchronized RealmObject find(Class<?> type, Object key) {
        for (RealmObject object : table(type)) {
            if (same(value(object, "id"), key)) {
                return object;
            }
        }
        return null;
    }

    /** Stores the object, or copies its fields onto the stored one with the same primary key. */
    synchronized <E> E upsert(E object) {
        RealmObject existing = find(object.getClass(), value(object, "id"));
        if (existing == null) {
            add((RealmObject) object);
            return object;
        }
        for (Field field : fields(object.getClass())) {
            try {
                field.set(existing, field.get(object));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        link(existing);
        changed();
        return (E) existing;
    }

    static void changed() {
        version++;
        final List<ai> live = new ArrayList<>();
        // Every listening adapter is redrawn after any write to any Realm, once per write, where
        // Realm notifies only for changes to that adapter's own collection after a commit.
        synchronized (adapters) {
            Iterator<WeakReference<ai>> it = adapters.iterator();
            while (it.hasNext()) {
                ai adapter = it.next().get();
                if (adapter == null) {
                    it.remove();
                } else {
                    live.add(adapter);
                }
            }
        }
        if (!live.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (ai adapter : live) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    static void listen(ai adapter) {
        synchronized (adapters) {
            adapters.add(new WeakReference<>(adapter));
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Fields marked @Ignore are still taken here, so they are matched, copied and
                // sorted on, though Realm leaves them out.
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' does not refer to a field of " + type.getSimpleName());
    }

    static Object value(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    static <E> void sort(List<E> rows, final String[] names, final Sort[] sorts) {
        Collections.sort(rows, new Comparator<E>() {
            @Override
            public int compare(E left, E right) {
                for (int i = 0; i < names.length; i++) {
                    int c = compareValues(value(left, names[i]), value(right, names[i]));
                    if (c != 0) {
                        return sorts[i] == Sort.ASCENDING ? c : -c;
                    }
                }
                return 0;
            }
        });
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
