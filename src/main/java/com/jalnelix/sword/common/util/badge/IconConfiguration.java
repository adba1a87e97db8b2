/*
 * Holds the settings for IconConfigStore: an application context, the preferences file name, the
 * target layout version and the migration that brings older rows up to that version. Instances
 * come from Builder, which fills in defaults (file name, version 0, no-op migration) and validates
 * them in build. equals and hashCode compare file name, version and migration and leave the
 * context out.
 */
package com.jalnelix.sword.common.util.badge;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.util.List;

public class IconConfiguration {

    private final Context       context;
    private final String        fileName;
    private final long          version;
    private final IconMigration migration;

    /**
     * Protected, so outside subclasses and this package the only way in is Builder.build, which
     * runs validate first.
     */
    protected IconConfiguration(Context context, String fileName, long version, IconMigration migration) {
        this.context = context;
        this.fileName = fileName;
        this.version = version;
        this.migration = migration;
    }

    public Context getContext() {
        return context;
    }

    public String getFileName() {
        return fileName;
    }

    public long getVersion() {
        return version;
    }

    public IconMigration getMigration() {
        return migration;
    }

    /**
     * Relies on fileName being non-null, which build ensures by rejecting empty names.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IconConfiguration that = (IconConfiguration) o;

        if (version != that.version) return false;
        if (!fileName.equals(that.fileName)) return false;
        return migration != null ? migration.equals(that.migration) : that.migration == null;

    }

    @Override
    public int hashCode() {
        int result = fileName.hashCode();
        // Only the low 32 bits of the version go into the hash; equal configurations still hash
        // alike.
        result = 31 * result + (int) version;
        result = 31 * result + (migration != null ? migration.hashCode() : 0);
        return result;
    }

    public interface IconMigration {

        /**
         * Returns the same pair unchanged, so an upgrade with this migration only re-saves the
         * current rows and records the new version.
         */
        IconMigration NO_OP = new IconMigration() {
            @Override
            public Pair<List<Integer>, List<Integer>> migrate(Pair<List<Integer>, List<Integer>> icons, long from, long to) {
                return icons;
            }
        };

        /**
         * 升级迁移
         *
         * @param oldIcons 旧图标
         * @param from     旧版本号
         * @param to       新版本号
         * @return 新的图标
         */
        Pair<List<Integer>, List<Integer>> migrate(Pair<List<Integer>, List<Integer>> oldIcons, long from, long to);
    }

    public static class Builder {

        private Context context;
        private String  fileName;
        private long    version;
        private IconMigration migration;

        /**
         * Public way to obtain a Builder, since the constructor is package-private.
         */
        public static Builder create(Context context) {
            return new Builder(context);
        }

        Builder(Context context) {
            applyDefaults(context);
        }

        private void applyDefaults(Context context) {
            fileName = "ime_icon_config";
            version = 0;
            migration = IconMigration.NO_OP;
            // Stores the application context, so a configuration kept in IconConfigStore's static
            // field does not keep the given Activity or Service alive; a null context throws here.
            this.context = context.getApplicationContext();
        }

        public Builder withFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder withVersion(long version) {
            this.version = version;
            return this;
        }

        public Builder withMigration(IconMigration migration) {
            this.migration = migration;
            return this;
        }

        public IconConfiguration build() {
            validate();
            return new IconConfiguration(context, fileName, version, migration);
        }

        /**
         * Version 0 passes, but since a missing stored version also reads as 0, a configuration
         * with version 0 never triggers a migration.
         */
        private void validate() {
            if(TextUtils.isEmpty(fileName)) {
                throw new IllegalArgumentException("filename == null");
            }
            if(version < 0) {
                throw new IllegalArgumentException("version<0");
            }
            if(migration == null) {
                throw new IllegalArgumentException("migration == null");
            }
        }
    }

}
