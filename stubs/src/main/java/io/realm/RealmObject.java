/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

/** Base of the app's stored classes. */
public abstract class RealmObject implements RealmModel {
    transient Store store;
    transient boolean deleted;

    /**
     * Stays true after close, unlike Realm, where closing invalidates its objects.
     */
    public final boolean isValid() {
        return !deleted;
    }

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.remove(this);
    }

    /** deleteFromRealm(object) */
    public static void a(RealmModel object) {
        ((RealmObject) object).deleteFromRealm();
    }
}
