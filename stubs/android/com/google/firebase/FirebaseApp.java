// Stand-in for Firebase's FirebaseApp: the default app, which is the running Android application.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp getInstance() {
        Context application = null;
        try {
            application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        }
        catch (ReflectiveOperationException e) {}
        if (application == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        // Each call makes a new object here, where Firebase returns the one default FirebaseApp.
        return new FirebaseApp(application);
    }

    public Context getApplicationContext() {
        return context;
    }
}
