/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * The live result of a query: it is worked out again after each write to its Realm, so it
 * always shows the stored objects.
 */
public class RealmResults<E> extends aj<E> {
    interface Source<E> {
        List<E> load();
    }

    private final Source<E> source;
    private List<E> rows;
    private int version = -1;

    RealmResults(Source<E> source) {
        this.source = source;
    }

    private List<E> rows() {
        if (version != Store.version) {
            rows = new ArrayList<>(source.load());
            version = Store.version;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }
}
