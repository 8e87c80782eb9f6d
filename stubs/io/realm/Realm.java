/*
 * Stand-in for the Realm database (io.realm), which no registry serves in a form that runs here: a
 * small working store with only the members that this app calls. Each RealmConfiguration name is one
 * plain text file of the stand-in's own (a version line, then one object a line), read when that
 * Realm is first opened or changed on disk since, and written at each commit. The objects that
 * queries return are the stored ones, so a setter called on one inside a transaction is kept.
 */
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final String HEADER = "realm-stand-in version ";
    private static final Map<String, Realm> OPEN = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private long fileStamp;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * One cached instance per file is shared by every caller and thread, replaced only when the
     * file changed on disk outside a transaction; Realm gives each call a reference-counted,
     * thread-confined instance that must be closed.
     */
    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was set.");
        }
        synchronized (OPEN) {
            File file = defaultConfiguration.getFile();
            Realm realm = OPEN.get(file.getPath());
            if (realm == null || (!realm.writeLock.isLocked() && realm.fileStamp != stamp(file))) {
                realm = new Realm(defaultConfiguration);
                OPEN.put(file.getPath(), realm);
            }
            return realm;
        }
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        long fileVersion = read();
        long version = configuration.getSchemaVersion();
        // A file newer than the configured version is accepted here and rewritten with the lower
        // version at the next commit; Realm rejects it with IllegalArgumentException.
        if (fileVersion >= 0 && fileVersion < version) {
            if (configuration.getMigration() == null) {
                throw new RealmMigrationNeededException("Realm " + configuration.getFile()
                        + " has schema version " + fileVersion + " and needs a migration to " + version);
            }
            beginTransaction();
            configuration.getMigration().migrate(this, fileVersion, version);
            commitTransaction();
        }
    }

    private static long stamp(File file) {
        return file.lastModified() * 31 + file.length();
    }

    /** Loads the file into the tables; gives its schema version, or -1 for a missing or empty file. */
    private long read() {
        tables.clear();
        File file = configuration.getFile();
        fileStamp = stamp(file);
        if (file.length() == 0) {
            return -1;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RealmException("Could not read " + file + ": " + e.getMessage());
        }
        if (lines.isEmpty() || !lines.get(0).startsWith(HEADER)) {
            throw new IllegalArgumentException("Invalid format of Realm file " + file);
        }
        for (String line : lines.subList(1, lines.size())) {
            RealmObject object = RealmObject.fromLine(line);
            table(object.getClass()).add(object);
        }
        return Long.parseLong(lines.get(0).substring(HEADER.length()));
    }

    private void write() {
        StringBuilder text = new StringBuilder(HEADER).append(configuration.getSchemaVersion()).append('\n');
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                text.append(RealmObject.toLine(object)).append('\n');
            }
        }
        File file = configuration.getFile();
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RealmException("Could not write " + file + ": " + e.getMessage());
        }
        fileStamp = stamp(file);
    }

    List<RealmObject> table(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        if (table == null) {
            table = new CopyOnWriteArrayList<>();
            tables.put(type, table);
        }
        return table;
    }

    private void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * A second begin on the same thread does not throw here, since the lock is reentrant; Realm
     * throws IllegalStateException.
     */
    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            write();
        } finally {
            writeLock.unlock();
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            read();
            writeLock.unlock();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        // The query sees a copy of the table taken now, not results that update live as Realm's
        // do.
        return new RealmQuery<>(this, type, new ArrayList<>((List<E>) table(type)));
    }

    private RealmObject findByPrimaryKey(RealmObject object) {
        String key = RealmObject.primaryKey(object.getClass());
        if (key == null) {
            return null;
        }
        Object value = RealmObject.value(object, key);
        for (RealmObject row : table(object.getClass())) {
            if (value != null && value.equals(RealmObject.value(row, key))) {
                return row;
            }
        }
        return null;
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (findByPrimaryKey(object) != null) {
            throw new RealmException("Primary key constraint broken. Value already exists: "
                    + RealmObject.value(object, RealmObject.primaryKey(object.getClass())));
        }
        E copy = RealmObject.copy(object, null);
        table(object.getClass()).add(copy);
        return copy;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (RealmObject.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key.");
        }
        E row = (E) findByPrimaryKey(object);
        if (row == null) {
            return copyToRealm(object);
        }
        return RealmObject.copy(object, row);
    }

    void remove(Class<?> type, Collection<? extends RealmObject> rows) {
        checkInTransaction();
        table(type).removeAll(rows);
    }
}
