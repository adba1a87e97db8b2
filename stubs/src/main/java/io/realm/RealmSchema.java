/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

import java.util.HashMap;
import java.util.Map;

/** The tables of a Realm by name. */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> tables = new HashMap<>();

    /** contains */
    public boolean c(String className) {
        return tables.containsKey(className);
    }

    /** create */
    public RealmObjectSchema b(String className) {
        RealmObjectSchema table = new RealmObjectSchema(className);
        // An existing table of that name is silently replaced, where Realm throws
        // IllegalArgumentException.
        tables.put(className, table);
        return table;
    }

    /** get: null when there is no such table */
    public RealmObjectSchema a(String className) {
        return tables.get(className);
    }
}
