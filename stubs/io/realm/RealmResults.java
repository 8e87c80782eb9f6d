/*
 * Stand-in for io.realm.RealmResults (see Realm): the stored objects that a query matched.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Wraps a list of query matches that sort reorders in place, that where() queries a copy of and
 * that clear deletes from the Realm.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> type;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> type, List<E> rows) {
        this.realm = realm;
        this.type = type;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public void sort(String fieldName, boolean sortAscending) {
        RealmObject.field(type, fieldName);
        Comparator<E> order = Comparator.comparing(
                object -> (Comparable<Object>) RealmObject.value(object, fieldName),
                Comparator.nullsFirst(Comparator.<Comparable<Object>>naturalOrder()));
        rows.sort(sortAscending ? order : order.reversed());
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, type, new ArrayList<>(rows));
    }

    /** Deletes these objects from the Realm; must run inside a transaction. */
    @Override
    public void clear() {
        realm.remove(type, rows);
        rows.clear();
    }
}
