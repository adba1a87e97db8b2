/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

/** RealmObject's static helpers as the app calls them. */
public class ae {

    /** isValid: the object exists and has not been deleted */
    public static boolean b(Object object) {
        return object != null && (!(object instanceof RealmObject) || ((RealmObject) object).isValid());
    }
}
