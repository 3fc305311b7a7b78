// Stand-in for Firebase's FirebaseInstanceId: a stable per-install messaging token, made once and
// kept in the app's SharedPreferences; FirebaseMessaging.send delivers messages addressed to it.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.firebase.iid", 0);
        synchronized (INSTANCE) {
            if (!prefs.contains("token")) {
                prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
            }
        }
        String token = prefs.getString("token", "");
        // The task is already complete when returned, unlike Firebase's, which completes once its
        // servers issue the token.
        source.setResult(() -> token);
        return source.getTask();
    }
}
