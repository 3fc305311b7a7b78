// Stand-in for the Realtime Database's DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = FirebaseDatabase.split(path);
    }

    public DatabaseReference child(String pathString) {
        // No key check here; Firebase throws DatabaseException for keys holding '.', '#', '$', '['
        // or ']'.
        return new DatabaseReference(database, String.join("/", path) + "/" + pathString);
    }

    /** Value: a Map (of Maps), String, Number or Boolean; null removes the node. */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** The listener hears the current value at once, then every change at this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    /** Removes the listener added at this same path. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }
}
