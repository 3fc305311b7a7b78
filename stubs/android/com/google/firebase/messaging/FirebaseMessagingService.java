// Stand-in for Firebase's FirebaseMessagingService: the app's service for the messages that
// FirebaseMessaging.send delivers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Gives the service the application as its context, as the system does when it starts one. */
    final void attach(Context context) {
        attachBaseContext(context);
    }
}
