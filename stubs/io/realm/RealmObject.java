/*
 * Stand-in for io.realm.RealmObject (see Realm): the base class of the stored models. Their own
 * fields are what is stored; the static helpers copy them and turn them into a line of the file.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Realm's RealmObject, whose managed instances are backed by the Realm file and offer
 * methods such as isValid, this stub gives its subclasses no instance methods; the package keeps
 * plain copies, found by reflection on non-static, non-transient fields, and writes each one as a
 * tab-separated line of URL-encoded name=value pairs, leaving out null values.
 */
public abstract class RealmObject {

    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + type.getSimpleName());
    }

    static String primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field.getName();
            }
        }
        return null;
    }

    static Object value(RealmObject object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies every stored field of source into target, or into a new object when target is null. */
    static <E extends RealmObject> E copy(E source, E target) {
        try {
            if (target == null) {
                target = (E) source.getClass().getDeclaredConstructor().newInstance();
            }
            for (Field field : fields(source.getClass())) {
                field.set(target, field.get(source));
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toLine(RealmObject object) {
        StringBuilder line = new StringBuilder(object.getClass().getName());
        try {
            for (Field field : fields(object.getClass())) {
                Object value = field.get(object);
                if (value != null) {
                    line.append('\t').append(field.getName()).append('=')
                            .append(URLEncoder.encode(value.toString(), StandardCharsets.UTF_8));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return line.toString();
    }

    static RealmObject fromLine(String line) {
        String[] parts = line.split("\t");
        try {
            RealmObject object = (RealmObject) Class.forName(parts[0]).getDeclaredConstructor().newInstance();
            for (int i = 1; i < parts.length; i++) {
                int equals = parts[i].indexOf('=');
                Field field = field(object.getClass(), parts[i].substring(0, equals));
                String text = URLDecoder.decode(parts[i].substring(equals + 1), StandardCharsets.UTF_8);
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(object, Integer.parseInt(text));
                } else if (type == long.class || type == Long.class) {
                    field.set(object, Long.parseLong(text));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(object, Boolean.parseBoolean(text));
                } else if (type == float.class || type == Float.class) {
                    field.set(object, Float.parseFloat(text));
                } else if (type == double.class || type == Double.class) {
                    field.set(object, Double.parseDouble(text));
                } else {
                    field.set(object, text);
                }
            }
            return object;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalArgumentException("Invalid Realm object line: " + line, e);
        }
    }
}
