// Stand-in for Firebase Cloud Messaging (a push service, not available here): send() delivers a
// message addressed to this install's token (FirebaseInstanceId) to the app's own messaging
// service, on the main thread, as a push from the app's server would arrive.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A message to another device's token is not for this one and is dropped. */
    public void send(RemoteMessage message) {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        // Firebase's send() goes upstream to the app's server; here the message reaches this
        // device only, if addressed to its token.
        if (!FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken().equals(message.to)) {
            return;
        }
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
            String name = info.serviceInfo.name;
            // Main thread here; Firebase calls onMessageReceived on a background thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                FirebaseMessagingService service;
                try {
                    service = (FirebaseMessagingService) app.getClassLoader().loadClass(name).getDeclaredConstructor().newInstance();
                }
                catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                service.attach(app);
                service.onCreate();
                service.onMessageReceived(message);
                service.onDestroy();
            });
        }
    }
}
