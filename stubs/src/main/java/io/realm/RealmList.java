/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/** A list field of a Realm object. */
public class RealmList<E> extends aj<E> {
    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, E element) {
        items.add(index, element);
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, element);
    }

    @Override
    public E remove(int index) {
        return items.remove(index);
    }

    /** sort: the list's live objects that are still stored, ordered by the field */
    public RealmResults<E> a(final String fieldName, final Sort sort) {
        return new RealmResults<>(new RealmResults.Source<E>() {
            @Override
            public List<E> load() {
                List<E> rows = new ArrayList<>();
                // Deleted objects stay in this list for get and size; Realm drops them from the
                // list itself.
                for (E item : items) {
                    if (ae.b(item)) {
                        rows.add(item);
                    }
                }
                Store.sort(rows, new String[]{fieldName}, new Sort[]{sort});
                return rows;
            }
        });
    }
}
