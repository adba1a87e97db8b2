/*
 * Steps the Realm schema forward one version at a time. Each block runs only when oldVersion
 * equals its starting number and is still below newVersion, then increments oldVersion so the next
 * block can run. A migration from 1 to 5 therefore passes through all four blocks in order, while
 * one from 3 to 4 runs only the third block. No block starts at 5 or later, so oldVersion stops
 * there.
 */
package com.jalnelix.sword.common.util.imedb;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class ImeRealmMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        final RealmSchema schema = realm.l();
        // build diff for migrating
        if (oldVersion == 1 && oldVersion < newVersion) {
            if (!schema.c("ClipboardData")) {
                RealmObjectSchema scheme = schema.b("ClipboardData");
                scheme.addField("id", long.class, FieldAttribute.PRIMARY_KEY);
                scheme.addField("content", String.class);
            }
            oldVersion ++;
        }
        // The indexed text columns here are the fields that the t9 and pinyin queries in
        // PinyinRealmStore filter on.
        if (oldVersion == 2 && oldVersion < newVersion) {
            // add the pinyin and T9 dictionary tables
            if (!schema.c("PinyinModel")) {
                RealmObjectSchema scheme = schema.b("PinyinModel");
                scheme.addField("id", long.class, FieldAttribute.PRIMARY_KEY);
                scheme.addField("pinyin", String.class, FieldAttribute.INDEXED);
                scheme.addField("frequency", long.class);
                scheme.addField("length", int.class);
            }
            if (!schema.c("T9Model")) {
                RealmObjectSchema scheme = schema.b("T9Model");
                scheme.addField("id", long.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.INDEXED);
                scheme.addField("t9", String.class, FieldAttribute.INDEXED);
                scheme.addField("pinyin", String.class, FieldAttribute.INDEXED);
                scheme.addField("frequency", long.class);
            }
            oldVersion ++;
        }
        // Version 3 to 4 adds an indexed keywords String to UsefulWord only when that schema is
        // found; oldVersion still advances when it is not, so later steps still run.
        if (oldVersion == 3 && oldVersion < newVersion) {
            RealmObjectSchema scheme = schema.a("UsefulWord");
            if (scheme != null)
                scheme.addField("keywords", String.class, FieldAttribute.INDEXED);
            oldVersion ++;
        }
        // Version 4 to 5 touches the id and categoryId fields of UsefulWordCategory and the id and
        // contentId fields of UsefulWord, each only when its schema is found.
        if (oldVersion == 4 && oldVersion < newVersion) {
            // primaryKey
            RealmObjectSchema category = schema.a("UsefulWordCategory");
            if (category != null) {
                category.a("id");
                category.b("categoryId");
            }
            RealmObjectSchema contentSch = schema.a("UsefulWord");
            if (contentSch != null) {
                contentSch.a("id");
                contentSch.b("contentId");
            }
            oldVersion ++;
        }
    }
}
