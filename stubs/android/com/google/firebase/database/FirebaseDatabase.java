// Stand-in for the Firebase Realtime Database (a hosted service, not available here): one
// in-memory tree in this JVM, shared by the app and the stand-in server; value listeners hear of
// changes at their path on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Map<String, Object> root = new LinkedHashMap<>();
    private final List<Object[]> listeners = new ArrayList<>(); // {path, ValueEventListener}

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Everything is in memory: there is nothing to persist. */
    public void setPersistenceEnabled(boolean enabled) {}

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeIf(String::isEmpty);
        return keys;
    }

    synchronized void listen(List<String> path, ValueEventListener listener) {
        listeners.add(new Object[]{path, listener});
        post(path, listener, read(path));
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        listeners.removeIf(l -> l[0].equals(path) && l[1] == listener);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Object[] l : listeners) {
            before.add(read((List<String>) l[0]));
        }
        // Numbers keep their Java type here (an Integer reads back as Integer), where Firebase
        // reads whole numbers back as Long.
        Object stored = copy(value);
        if (path.isEmpty()) {
            root = stored instanceof Map ? (Map<String, Object>) stored : new LinkedHashMap<>();
        }
        else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(node);
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(key, child);
                }
                node = (Map<String, Object>) child;
            }
            if (stored == null) {
                node.remove(path.get(path.size() - 1));
            }
            else {
                node.put(path.get(path.size() - 1), stored);
            }
            // Empty nodes do not exist.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        }
        for (int i = 0; i < listeners.size(); i++) {
            Object[] l = listeners.get(i);
            Object now = read((List<String>) l[0]);
            if (!Objects.equals(before.get(i), now)) {
                post((List<String>) l[0], (ValueEventListener) l[1], now);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        // Children keyed 0, 1, 2 come back as a Map here; Firebase returns such a node as a List.
        return copy(node);
    }

    /** A deep copy of a value, with empty maps as null. */
    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
            Object child = copy(e.getValue());
            if (child != null) {
                copy.put(e.getKey(), child);
            }
        }
        return copy.isEmpty() ? null : copy;
    }

    private static void post(List<String> path, ValueEventListener listener, Object value) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(key, value)));
    }
}
