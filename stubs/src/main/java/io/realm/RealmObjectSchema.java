/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/** One table's fields and its primary key. */
public class RealmObjectSchema {
    private final String className;
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> type, FieldAttribute... attributes) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, type);
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) {
                b(fieldName);
            }
        }
        return this;
    }

    /** removes the primary key from the field */
    public RealmObjectSchema a(String fieldName) {
        if (!fieldName.equals(primaryKey)) {
            throw new IllegalStateException(className + " has no primary key on " + fieldName);
        }
        primaryKey = null;
        return this;
    }

    /** addPrimaryKey */
    public RealmObjectSchema b(String fieldName) {
        if (primaryKey != null) {
            throw new IllegalStateException(className + " already has a primary key: " + primaryKey);
        }
        // Any name is accepted, even one with no field, where Realm throws
        // IllegalArgumentException.
        primaryKey = fieldName;
        return this;
    }
}
