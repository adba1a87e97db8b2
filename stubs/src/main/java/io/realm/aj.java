/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

import java.util.AbstractList;

/** The ordered collections of Realm (results and lists) and their first/last calls. */
public abstract class aj<E> extends AbstractList<E> implements OrderedRealmCollection<E>, t<E> {

    /** first: throws when empty */
    public E c() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    /** last: throws when empty */
    public E d() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(size() - 1);
    }

    @Override
    public E a(E defaultValue) {
        return isEmpty() ? defaultValue : get(0);
    }
}
