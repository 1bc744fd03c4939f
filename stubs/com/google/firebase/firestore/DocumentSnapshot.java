// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of one document's fields, or none when it does not exist.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Double getDouble(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.doubleValue();
    }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }

    /** Maps each field "x" through the public setter setX; fields without a setter are ignored. */
    public <T> T toObject(Class<T> type) {
        if (data == null) return null;
        try {
            T object = type.getConstructor().newInstance();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String name = "set" + Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
                // Only public single-argument setters are used here, whereas the Firestore class
                // mapper also fills public fields of the target class.
                for (Method m : type.getMethods()) {
                    if (!m.getName().equals(name) || m.getParameterTypes().length != 1) continue;
                    Class<?> t = m.getParameterTypes()[0];
                    // Values go to the setter as stored, after number narrowing only, so a nested
                    // map is not turned into an object, unlike Firestore, which deserializes
                    // nested custom classes.
                    if (e.getValue() != null || !t.isPrimitive()) m.invoke(object, convert(e.getValue(), t));
                    break;
                }
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException ex) {
            throw new RuntimeException("Could not deserialize object to " + type.getName(), ex);
        }
    }

    private static Object convert(Object v, Class<?> t) {
        if (!(v instanceof Number)) return v;
        Number n = (Number) v;
        if (t == int.class || t == Integer.class) return n.intValue();
        if (t == long.class || t == Long.class) return n.longValue();
        if (t == double.class || t == Double.class) return n.doubleValue();
        if (t == float.class || t == Float.class) return n.floatValue();
        return v;
    }

    /** What a snapshot listener compares to tell whether the result changed. */
    Object state() {
        return Arrays.asList(id, data);
    }
}
