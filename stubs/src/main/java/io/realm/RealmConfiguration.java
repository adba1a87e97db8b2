/* Stand-in for Realm Java 4.x (io.realm, not served), by the shortened names the app calls. See Realm. */
package io.realm;

/** Which Realm to open: its name, schema version and migration. */
public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        /** name */
        public Builder a(String name) {
            // A null or empty name is kept here, while Realm's Builder throws
            // IllegalArgumentException for it.
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /** build */
        public RealmConfiguration a() {
            return new RealmConfiguration(this);
        }
    }
}
