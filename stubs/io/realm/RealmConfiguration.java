/*
 * Stand-in for io.realm.RealmConfiguration (see Realm): names the file, in the app's files folder
 * (Context.getFilesDir()), its schema version and the migration for older files. The
 * stand-in writes no encrypted files, so an encryption key is accepted and not used.
 */
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    private final File file;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        file = new File(builder.folder, builder.name);
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    File getFile() {
        return file;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        private final File folder;
        private String name = "default.realm";
        private long schemaVersion = 0;
        private RealmMigration migration = null;

        public Builder(Context context) {
            folder = context.getFilesDir();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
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

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
