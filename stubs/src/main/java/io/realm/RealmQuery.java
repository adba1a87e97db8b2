/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/** Equality conditions joined by and, with or() starting another group. */
public class RealmQuery<E extends RealmModel> {
    private final Store store;
    private final Class<E> type;
    private final List<List<Object[]>> groups = new ArrayList<>();

    RealmQuery(Store store, Class<E> type) {
        this.store = store;
        this.type = type;
        groups.add(new ArrayList<Object[]>());
    }

    private RealmQuery<E> equalTo(String fieldName, Object value) {
        // Only a field of the class itself is found, so a dotted link path, which Realm can query
        // across links, throws here.
        Store.field(type, fieldName);
        groups.get(groups.size() - 1).add(new Object[]{fieldName, value});
        return this;
    }

    /** equalTo */
    public RealmQuery<E> a(String fieldName, String value) {
        return equalTo(fieldName, value);
    }

    /** equalTo */
    public RealmQuery<E> a(String fieldName, Long value) {
        return equalTo(fieldName, value);
    }

    /** or */
    public RealmQuery<E> a() {
        groups.add(new ArrayList<Object[]>());
        return this;
    }

    private List<E> rows() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : new ArrayList<>(store.table(type))) {
            for (List<Object[]> group : groups) {
                boolean all = true;
                for (Object[] condition : group) {
                    all &= Store.same(Store.value(object, (String) condition[0]), condition[1]);
                }
                if (all) {
                    rows.add((E) object);
                    break;
                }
            }
        }
        return rows;
    }

    /** count */
    public long b() {
        return rows().size();
    }

    /** findAll */
    public RealmResults<E> c() {
        return sorted(new String[0], new Sort[0]);
    }

    /** findFirst: null when nothing matches */
    public E d() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** findAllSorted */
    public RealmResults<E> a(String fieldName, Sort sort) {
        return sorted(new String[]{fieldName}, new Sort[]{sort});
    }

    /** findAllSorted on two fields */
    public RealmResults<E> a(String fieldName1, Sort sort1, String fieldName2, Sort sort2) {
        return sorted(new String[]{fieldName1, fieldName2}, new Sort[]{sort1, sort2});
    }

    private RealmResults<E> sorted(final String[] names, final Sort[] sorts) {
        for (String name : names) {
            Store.field(type, name);
        }
        return new RealmResults<>(new RealmResults.Source<E>() {
            @Override
            public List<E> load() {
                List<E> rows = rows();
                Store.sort(rows, names, sorts);
                return rows;
            }
        });
    }
}
