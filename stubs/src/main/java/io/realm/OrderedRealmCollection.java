/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
