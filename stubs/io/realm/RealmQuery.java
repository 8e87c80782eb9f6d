/*
 * Stand-in for io.realm.RealmQuery (see Realm): conditions are joined with AND, or with OR when or()
 * comes before them, from left to right, over a table or over an earlier result.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Folds each condition into one predicate over a field value read by reflection, after checking
 * that the field exists, and findAll filters the source list with it.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> type;
    private final List<E> source;
    private Predicate<E> condition = null;
    private boolean or = false;

    RealmQuery(Realm realm, Class<E> type, List<E> source) {
        this.realm = realm;
        this.type = type;
        this.source = source;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        RealmObject.field(type, fieldName);
        Predicate<E> next = object -> test.test(RealmObject.value(object, fieldName));
        condition = condition == null ? next : or ? condition.or(next) : condition.and(next);
        or = false;
        return this;
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        return add(fieldName, stored -> Objects.equals(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Float value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, boolean caseSensitive) {
        return add(fieldName, stored -> stored != null && (caseSensitive ? stored.equals(value)
                : ((String) stored).equalsIgnoreCase(value)));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, boolean caseSensitive) {
        return add(fieldName, stored -> stored != null
                && ((String) stored).regionMatches(!caseSensitive, 0, value, 0, value.length()));
    }

    public RealmQuery<E> or() {
        or = true;
        return this;
    }

    public RealmResults<E> findAll() {
        // The matches go into a new list, so these results do not update as the Realm changes,
        // unlike Realm's live results.
        List<E> rows = new ArrayList<>();
        for (E object : source) {
            if (condition == null || condition.test(object)) {
                rows.add(object);
            }
        }
        return new RealmResults<>(realm, type, rows);
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long maximumInt(String fieldName) {
        long maximum = 0;
        boolean found = false;
        for (E object : findAll()) {
            Object value = RealmObject.value(object, fieldName);
            if (value != null && (!found || ((Number) value).longValue() > maximum)) {
                maximum = ((Number) value).longValue();
                found = true;
            }
        }
        return maximum;
    }
}
