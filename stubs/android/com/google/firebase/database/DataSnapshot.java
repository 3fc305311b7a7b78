// Stand-in for the Realtime Database's DataSnapshot: the value at a path when it was read.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** A Map for a node with children, else the String, Number or Boolean; null when absent. */
    public Object getValue() {
        return value;
    }

    /** Maps a node onto a class's public fields by name (children without a field are skipped). */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof Map) || valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Field field;
                try {
                    field = valueType.getField(String.valueOf(e.getKey()));
                }
                catch (NoSuchFieldException ignored) {
                    continue;
                }
                // Values are set as stored, with no conversion, so a Long child into an int field
                // fails here; Firebase converts numbers and also uses setters.
                field.set(object, e.getValue());
            }
            return object;
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map " + key + " onto " + valueType.getName(), e);
        }
    }
}
