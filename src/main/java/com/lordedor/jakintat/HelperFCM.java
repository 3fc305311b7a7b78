/*
 * Turns incoming Firebase data messages about transactions into system notifications and in-app
 * broadcasts. onMessageReceived reads the session user id from the local database. It keeps a
 * message only when characters 1 to 4 of its token_fcm value equal "4298". It passes the message
 * on when the user id matches that session id or the status is "10". showNotification then sets
 * the locale from the stored language, picks a target screen, title and text by type and status,
 * and posts under one shared channel and one notification id.
 */
package com.lordedor.jakintat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.listeners.DatabaseHelper;
import com.google.firebase.messaging.RemoteMessage;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Locale;

/**
 * Both callbacks share the database field, opening and closing it around each read rather than
 * holding it open between messages.
 */
public class HelperFCM extends FirebaseMessagingService {

    /**
     * This field initializer runs before the service's base context is attached. The helper is
     * first used from onMessageReceived(), after attachment.
     */
    public DatabaseHelper database = new DatabaseHelper(this);

    /**
     * Every exception on this path is swallowed, so a malformed message produces no notification
     * and nothing is rethrown to the messaging service.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // createDatabase runs on every message and its failure is ignored, so the open and read
        // below still run.
        try {
            database.createDatabase();
        }catch (Exception ignore) {}

        // The connection is opened only for getSettings and closed straight away; nothing later in
        // this method touches the database.
        database.openDatabase();
        String[] settings = database.getSettings();
        database.close();
        // Index 0 of the settings array is taken as the session user's id; an empty array throws
        // ArrayIndexOutOfBoundsException here, which this method does not catch.
        final String USER_ID_SESSION = settings[0];
        // Starting from "" means a failed extraction below compares unequal to "4298", and the
        // message is dropped.
        String token = "";

        try {
            // String.valueOf turns a missing key into the four-character text "null", and
            // substring(1,5) needs at least five characters. So "null" throws
            // StringIndexOutOfBoundsException and token stays "", while a value such as "x4298abc"
            // yields "4298".
            token = String.valueOf(remoteMessage.getData().get("token_fcm")).substring(1,5);
        }catch (Exception ignore) {}

        // A message failing this prefix check ends here with no notification and no broadcast.
        if (token.equals("4298"))
        {
            // Each field goes through String.valueOf, so an absent key becomes the text "null"
            // rather than a Java null, and the equals calls below cannot throw on it.
            final String id_user_transaction = String.valueOf(remoteMessage.getData().get("id_user_transaction"));
            final String id_transaction = String.valueOf(remoteMessage.getData().get("id_transaction"));
            final String tipe_transaction = String.valueOf(remoteMessage.getData().get("tipe_transaction"));
            final String status_transaction = String.valueOf(remoteMessage.getData().get("status_transaction"));

            try {
                // Status "10" is shown to every user regardless of id; other statuses are shown
                // only when id_user_transaction equals the stored session id. The catch also
                // absorbs NumberFormatException from parseInt inside showNotification when the
                // status or type is not numeric, e.g. "null".
                if (USER_ID_SESSION.equals(id_user_transaction) || status_transaction.equals("10")) {
                    showNotification(id_transaction, tipe_transaction, status_transaction);
                }
            }catch (Exception ignore) {}
        }
    }

    /**
     * Posts at most one notification per call; a status not covered for its type posts nothing and
     * sends no broadcast. It needs an attached base context, since setAppLocale and getResources
     * both go through it.
     */
    public final void showNotification(String id_transaction, String tipe_transaction, String status_transaction)
    {
        // The language is read in its own open and close pair, separate from the settings read in
        // onMessageReceived.
        database.openDatabase();
        String id_primary = String.valueOf(database.getLanguage());
        database.close();

        // The locale is set before any getString call below so that titles and texts come out in
        // that language. A language of 2 selects English, and any other value selects "in".
        if(id_primary.equals("2")){setAppLocale("en");}
        else {setAppLocale("in");}

        // Type "6" has its own status table with DetailOrder as the target; every other type,
        // including non-numeric text, takes the else branch.
        if (tipe_transaction.equals("6"))
        {
            // parseInt throws NumberFormatException for a non-numeric status, which ends the
            // method before anything is posted.
            switch (Integer.parseInt(status_transaction))
            {
                case 7 : //Driver Tersedia (Ya)
                    // DetailOrder receives FromInvoice 0 and id_transaksi. CLEAR_TOP finishes any
                    // activities above an existing DetailOrder in the task so that instance comes
                    // forward.
                    Intent intent_t7 = new Intent(this, DetailOrder.class);
                    intent_t7.putExtra("FromInvoice", 0);
                    intent_t7.putExtra("id_transaksi", id_transaction);
                    intent_t7.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // PendingIntents for the same activity class and request code 0 match
                    // regardless of extras, so FLAG_UPDATE_CURRENT reuses the existing one and
                    // overwrites its extras with the newest id_transaksi.
                    PendingIntent pendingIntent_t7 = PendingIntent.getActivity(getApplicationContext(), 0 , intent_t7, PendingIntent.FLAG_UPDATE_CURRENT);

                    // getSystemService may return null, which is why both
                    // createNotificationChannel and notify are guarded.
                    NotificationManager nManager_t7 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // Notification channels exist only from API 26 (O); on older devices the
                    // channel id given to the builder is ignored and setDefaults governs sound,
                    // vibration and lights.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence channelName = "Notifikasi Ojek Online";
                        String description = "Solusi Transportasi Masa Kini";
                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        // Re-creating a channel with an existing id does not change its
                        // importance, lights or vibration, so these settings take effect only the
                        // first time the channel is made.
                        NotificationChannel channel_t7 = new NotificationChannel("channel_ojek_online_jakintat", channelName, importance);
                        channel_t7.setDescription(description);
                        channel_t7.enableLights(true);
                        channel_t7.setLightColor(Color.GREEN);
                        // The pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates
                        // 1000 ms.
                        channel_t7.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        channel_t7.enableVibration(true);

                        if (nManager_t7 != null) {nManager_t7.createNotificationChannel(channel_t7);}
                    }

                    // The builder uses the same channel id created just above, which every case in
                    // this method shares.
                    NotificationCompat.Builder notificationBuilder_t7 = new NotificationCompat.Builder(this,"channel_ojek_online_jakintat");
                    notificationBuilder_t7.setContentTitle(getResources().getString(R.string.NotifKendaraanTersediaTitle));
                    // The transaction id fills the format argument of the localized text resource.
                    notificationBuilder_t7.setContentText(getResources().getString(R.string.NotifKendaraanTersediaText,id_transaction));
                    notificationBuilder_t7.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder_t7.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    notificationBuilder_t7.setContentIntent(pendingIntent_t7);
                    // 7 is DEFAULT_SOUND (1) + DEFAULT_VIBRATE (2) + DEFAULT_LIGHTS (4), i.e.
                    // DEFAULT_ALL.
                    notificationBuilder_t7.setDefaults(7);
                    notificationBuilder_t7.setContentText(getResources().getString(R.string.NotifKendaraanTersediaText,id_transaction));
                    // Auto-cancel removes the notification when the user taps it.
                    notificationBuilder_t7.setAutoCancel(true);

                    // Every case uses id 9001 with no tag, so each new notification replaces
                    // whichever one from this method is still showing.
                    if (nManager_t7 != null) {nManager_t7.notify(9001 /* ID of notification */, notificationBuilder_t7.build());}
                    break;

                // Built the same way as status 7, differing only in the title and text resources.
                case 8 : //Driver Tersedia (Tidak)
                    Intent intent_t8 = new Intent(this, DetailOrder.class);
                    intent_t8.putExtra("FromInvoice", 0);
                    intent_t8.putExtra("id_transaksi", id_transaction);
                    intent_t8.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent_t8 = PendingIntent.getActivity(getApplicationContext(), 0 , intent_t8, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager nManager_t8 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence channelName = "Notifikasi Ojek Online";
                        String description = "Solusi Transportasi Masa Kini";
                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        NotificationChannel channel_t8 = new NotificationChannel("channel_ojek_online_jakintat", channelName, importance);
                        channel_t8.setDescription(description);
                        channel_t8.enableLights(true);
                        channel_t8.setLightColor(Color.GREEN);
                        channel_t8.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        channel_t8.enableVibration(true);

                        if (nManager_t8 != null) {nManager_t8.createNotificationChannel(channel_t8);}
                    }

                    NotificationCompat.Builder notificationBuilder_t8 = new NotificationCompat.Builder(this,"channel_ojek_online_jakintat");
                    notificationBuilder_t8.setContentTitle(getResources().getString(R.string.NotifKendaraanTidakTersediaTitle));
                    notificationBuilder_t8.setContentText(getResources().getString(R.string.NotifKendaraanTidakTersediaText,id_transaction));
                    notificationBuilder_t8.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder_t8.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    notificationBuilder_t8.setContentIntent(pendingIntent_t8);
                    notificationBuilder_t8.setDefaults(7);
                    notificationBuilder_t8.setContentText(getResources().getString(R.string.NotifKendaraanTidakTersediaText,id_transaction));
                    notificationBuilder_t8.setAutoCancel(true);

                    if (nManager_t8 != null) {nManager_t8.notify(9001 /* ID of notification */, notificationBuilder_t8.build());}
                    break;
            }
        }

        else
        {
            // Holds the refresh broadcast that statuses 1, 2, 7 and 8 send after posting; the
            // promotion case sends none.
            Intent BroadIntentRefresh;

            switch (Integer.parseInt(status_transaction))
            {
                case 1 : //Order Taken
                    //Create Push Notification
                    Intent intent_t1 = new Intent(this, OrderOnProcess.class);
                    intent_t1.putExtra("id_transaksi", id_transaction);
                    // REORDER_TO_FRONT moves an existing OrderOnProcess instance to the top of the
                    // task without finishing other activities; if none exists, a new one starts.
                    intent_t1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // This shares request code 0 and target class with statuses 2, 7 and 8, so
                    // whichever of them posted last decides the id_transaksi that a tap delivers.
                    PendingIntent pendingIntent_t1 = PendingIntent.getActivity(getApplicationContext(), 0, intent_t1, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager nManager_t1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence channelName = "Notifikasi Ojek Online";
                        String description = "Solusi Transportasi Masa Kini";
                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        NotificationChannel channel_t1 = new NotificationChannel("channel_ojek_online_jakintat", channelName, importance);
                        channel_t1.setDescription(description);
                        channel_t1.enableLights(true);
                        channel_t1.setLightColor(Color.GREEN);
                        channel_t1.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        channel_t1.enableVibration(true);

                        if (nManager_t1 != null) {nManager_t1.createNotificationChannel(channel_t1);}
                    }

                    NotificationCompat.Builder notificationBuilder_t1 = new NotificationCompat.Builder(this,"channel_ojek_online_jakintat");
                    notificationBuilder_t1.setContentTitle(getResources().getString(R.string.NotifDriverTersediaTitle));
                    notificationBuilder_t1.setContentText(getResources().getString(R.string.NotifDriverTersediaText,id_transaction));
                    notificationBuilder_t1.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder_t1.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    notificationBuilder_t1.setContentIntent(pendingIntent_t1);
                    notificationBuilder_t1.setDefaults(7);
                    notificationBuilder_t1.setContentText(getResources().getString(R.string.NotifDriverTersediaText,id_transaction));
                    notificationBuilder_t1.setAutoCancel(true);

                    if (nManager_t1 != null) {nManager_t1.notify(9001 /* ID of notification */, notificationBuilder_t1.build());}

                    // Status 1 uses the action "OrderTakenRefresh" and statuses 2, 7 and 8 use
                    // "OrderOnProcessRefresh"; any receiver registered for the action gets the id
                    // in id_transaksi. It is sent even when the notification manager was null.
                    BroadIntentRefresh = new Intent("OrderTakenRefresh");
                    BroadIntentRefresh.putExtra("id_transaksi", id_transaction);
                    sendBroadcast(BroadIntentRefresh); //Broadcast
                    break;
                case 2 : //Driver Tiba
                    Intent intent_t2 = new Intent(this, OrderOnProcess.class);
                    intent_t2.putExtra("id_transaksi", id_transaction);
                    intent_t2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    PendingIntent pendingIntent_t2 = PendingIntent.getActivity(getApplicationContext(), 0, intent_t2, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager nManager_t2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence channelName = "Notifikasi Ojek Online";
                        String description = "Solusi Transportasi Masa Kini";
                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        NotificationChannel channel_t2 = new NotificationChannel("channel_ojek_online_jakintat", channelName, importance);
                        channel_t2.setDescription(description);
                        channel_t2.enableLights(true);
                        channel_t2.setLightColor(Color.GREEN);
                        channel_t2.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        channel_t2.enableVibration(true);

                        if (nManager_t2 != null) {nManager_t2.createNotificationChannel(channel_t2);}
                    }

                    // The text depends on the type, which is parsed only here. Types 1 to 5 pick a
                    // resource, for example "3" selects NotifDriverTibaText3 with the id filled
                    // in. Any other number leaves the text empty, so only the title shows, and
                    // non-numeric text throws before anything is posted.
                    String NotifDriverTibaText = "";
                    switch (Integer.parseInt(tipe_transaction))
                    {
                        case 1 : NotifDriverTibaText = getResources().getString(R.string.NotifDriverTibaText1,id_transaction);break;
                        case 2 : NotifDriverTibaText = getResources().getString(R.string.NotifDriverTibaText2,id_transaction);break;
                        case 3 : NotifDriverTibaText = getResources().getString(R.string.NotifDriverTibaText3,id_transaction);break;
                        case 4 : NotifDriverTibaText = getResources().getString(R.string.NotifDriverTibaText4,id_transaction);break;
                        case 5 : NotifDriverTibaText = getResources().getString(R.string.NotifDriverTibaText5,id_transaction);break;
                    }
                    NotificationCompat.Builder notificationBuilder_t2 = new NotificationCompat.Builder(this,"channel_ojek_online_jakintat");
                    notificationBuilder_t2.setContentTitle(getResources().getString(R.string.NotifDriverTibaTitle));
                    notificationBuilder_t2.setContentText(NotifDriverTibaText);
                    notificationBuilder_t2.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder_t2.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    notificationBuilder_t2.setContentIntent(pendingIntent_t2);
                    notificationBuilder_t2.setDefaults(7);
                    notificationBuilder_t2.setContentText(NotifDriverTibaText);
                    notificationBuilder_t2.setAutoCancel(true);

                    if (nManager_t2 != null) {nManager_t2.notify(9001 /* ID of notification */, notificationBuilder_t2.build());}

                    // Statuses 2, 7 and 8 share this action, so a receiver cannot tell them apart
                    // by action alone.
                    BroadIntentRefresh = new Intent("OrderOnProcessRefresh");
                    BroadIntentRefresh.putExtra("id_transaksi", id_transaction);
                    sendBroadcast(BroadIntentRefresh); //Broadcast
                    break;
                // Status 7 here differs from status 7 under type 6: it opens OrderOnProcess with
                // REORDER_TO_FRONT and uses the service-finished texts.
                case 7 : //Order Selesai
                    Intent intent_t7 = new Intent(this, OrderOnProcess.class);
                    intent_t7.putExtra("id_transaksi", id_transaction);
                    intent_t7.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    PendingIntent pendingIntent_t7 = PendingIntent.getActivity(getApplicationContext(), 0, intent_t7, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager nManager_t7 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence channelName = "Notifikasi Ojek Online";
                        String description = "Solusi Transportasi Masa Kini";
                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        NotificationChannel channel_t7 = new NotificationChannel("channel_ojek_online_jakintat", channelName, importance);
                        channel_t7.setDescription(description);
                        channel_t7.enableLights(true);
                        channel_t7.setLightColor(Color.GREEN);
                        channel_t7.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        channel_t7.enableVibration(true);

                        if (nManager_t7 != null) {nManager_t7.createNotificationChannel(channel_t7);}
                    }

                    NotificationCompat.Builder notificationBuilder_t7 = new NotificationCompat.Builder(this,"channel_ojek_online_jakintat");
                    notificationBuilder_t7.setContentTitle(getResources().getString(R.string.NotifLayananSelesaiTitle));
                    notificationBuilder_t7.setContentText(getResources().getString(R.string.NotifLayananSelesaiText,id_transaction));
                    notificationBuilder_t7.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder_t7.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    notificationBuilder_t7.setContentIntent(pendingIntent_t7);
                    notificationBuilder_t7.setDefaults(7);
                    notificationBuilder_t7.setContentText(getResources().getString(R.string.NotifLayananSelesaiText,id_transaction));
                    notificationBuilder_t7.setAutoCancel(true);

                    if (nManager_t7 != null) {nManager_t7.notify(9001 /* ID of notification */, notificationBuilder_t7.build());}

                    BroadIntentRefresh = new Intent("OrderOnProcessRefresh");
                    BroadIntentRefresh.putExtra("id_transaksi", id_transaction);
                    sendBroadcast(BroadIntentRefresh); //Broadcast
                    break;
                // Built like the other OrderOnProcess cases, using the cancel-by-driver title and
                // text.
                case 8 : //Order Batal (Cancel)
                    Intent intent_t8 = new Intent(this, OrderOnProcess.class);
                    intent_t8.putExtra("id_transaksi", id_transaction);
                    intent_t8.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    PendingIntent pendingIntent_t8 = PendingIntent.getActivity(getApplicationContext(), 0, intent_t8, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager nManager_t8 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence channelName = "Notifikasi Ojek Online";
                        String description = "Solusi Transportasi Masa Kini";
                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        NotificationChannel channel_t8 = new NotificationChannel("channel_ojek_online_jakintat", channelName, importance);
                        channel_t8.setDescription(description);
                        channel_t8.enableLights(true);
                        channel_t8.setLightColor(Color.GREEN);
                        channel_t8.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        channel_t8.enableVibration(true);

                        if (nManager_t8 != null) {nManager_t8.createNotificationChannel(channel_t8);}
                    }

                    NotificationCompat.Builder notificationBuilder_t8 = new NotificationCompat.Builder(this,"channel_ojek_online_jakintat");
                    notificationBuilder_t8.setContentTitle(getResources().getString(R.string.NotifCancelByDriverTitle));
                    notificationBuilder_t8.setContentText(getResources().getString(R.string.NotifCancelByDriverText,id_transaction));
                    notificationBuilder_t8.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder_t8.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    notificationBuilder_t8.setContentIntent(pendingIntent_t8);
                    notificationBuilder_t8.setDefaults(7);
                    notificationBuilder_t8.setContentText(getResources().getString(R.string.NotifCancelByDriverText,id_transaction));
                    notificationBuilder_t8.setAutoCancel(true);

                    if (nManager_t8 != null) {nManager_t8.notify(9001 /* ID of notification */, notificationBuilder_t8.build());}

                    BroadIntentRefresh = new Intent("OrderOnProcessRefresh");
                    BroadIntentRefresh.putExtra("id_transaksi", id_transaction);
                    sendBroadcast(BroadIntentRefresh); //Broadcast
                    break;
                // The id_transaction value is passed as id_promo, and tipe_transaction carries the
                // body text. A different target class gives this case its own PendingIntent, apart
                // from the OrderOnProcess ones.
                case 10 : //Promo
                    Intent intent_t10 = new Intent(this, Promotion.class);
                    intent_t10.putExtra("id_promo", id_transaction);
                    intent_t10.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    PendingIntent pendingIntent_t10 = PendingIntent.getActivity(getApplicationContext(), 0, intent_t10, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager nManager_t10 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence channelName = "Notifikasi Ojek Online";
                        String description = "Solusi Transportasi Masa Kini";
                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        NotificationChannel channel_t10 = new NotificationChannel("channel_ojek_online_jakintat", channelName, importance);
                        channel_t10.setDescription(description);
                        channel_t10.enableLights(true);
                        channel_t10.setLightColor(Color.GREEN);
                        channel_t10.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        channel_t10.enableVibration(true);

                        if (nManager_t10 != null) {nManager_t10.createNotificationChannel(channel_t10);}
                    }

                    NotificationCompat.Builder notificationBuilder_t10 = new NotificationCompat.Builder(this,"channel_ojek_online_jakintat");
                    notificationBuilder_t10.setContentTitle(getResources().getString(R.string.NotifPromoTitle));
                    // The body is tipe_transaction taken verbatim, with no string resource or
                    // locale applied.
                    notificationBuilder_t10.setContentText(tipe_transaction);
                    notificationBuilder_t10.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder_t10.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    notificationBuilder_t10.setContentIntent(pendingIntent_t10);
                    notificationBuilder_t10.setDefaults(7);
                    notificationBuilder_t10.setContentText(tipe_transaction);
                    notificationBuilder_t10.setAutoCancel(true);

                    // Unlike the other cases outside type 6, no refresh broadcast follows a
                    // promotion.
                    if (nManager_t10 != null) {nManager_t10.notify(9001 /* ID of notification */, notificationBuilder_t10.build());}
                    break;
            }
        }
    }

    /**
     * Changes both the process-wide default locale and the base context's resource configuration.
     * An empty code leaves both unchanged, and any exception is dropped, leaving the previous
     * locale in place.
     */
    public final void setAppLocale(String localeCode)
    {
        try{
            if(localeCode.equalsIgnoreCase(""))
            {
                return;
            }
            Locale myLocale = new Locale(localeCode);
            // Locale.setDefault affects every later locale-sensitive operation in the process, not
            // only this service.
            Locale.setDefault(myLocale);
            // A fresh Configuration carries only the locale. Because the service's getResources
            // delegates to the base context, the getString calls that follow resolve in this
            // language.
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        }catch (Exception e){}
    }
}
