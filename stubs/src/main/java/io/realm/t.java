/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

/** The first-element call of a Realm collection. */
public interface t<E> {

    /** first(defaultValue) */
    E a(E defaultValue);
}
