/*
 * Checks what HelperFCM does with pushes: which notification it posts, what tapping it opens, and
 * which broadcast it sends. Orders are placed through ApiClient with the signed-in session, and
 * the server object then pushes events about them. idle() lets each message reach HelperFCM before
 * the notification manager is read. Every push checked here lands under notification id 9001, so
 * each assertion reads the latest one.
 */
package com.lordedor.jakintat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.listeners.ApiClient;
import app.listeners.DatabaseHelper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.Test;

/** Issue 6, job 10: the server's pushes, through HelperFCM. */
public class HelperFCMTest extends AppTest {

    /** A driver takes the order, then arrives: each gives notification 9001 opening OrderOnProcess, and its broadcast. */
    @Test
    public void orderTakenThenDriverArrived() throws Exception {
        signIn();
        // Coordinates are sent as degrees times one million, the scale the session also stores:
        // -8.6563 becomes -8656300.
        String order = place("tipe", "1", "from_address", "Jl. Teuku Umar", "from_latitude", "-8656300", "from_longitude", "115216600",
                "to_address", "Jl. Sunset Road", "to_latitude", "-8678000", "to_longitude", "115263000");
        // Driver 1 takes the order. The order id must come back both in the notification's intent
        // and in the OrderOnProcess refresh broadcast.
        server.takeOrder(order, "1");
        idle();
        assertNotified(R.string.NotifDriverTersediaTitle, OrderOnProcess.class, order);
        assertEquals(order, broadcast("OrderTakenRefresh").getStringExtra("id_transaksi"));
        server.arrive(order);
        idle();
        assertNotified(R.string.NotifDriverTibaTitle, OrderOnProcess.class, order);
        // The arrival text is the string resource formatted with the order id.
        assertEquals(app.getString(R.string.NotifDriverTibaText1, order), notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(order, broadcast("OrderOnProcessRefresh").getStringExtra("id_transaksi"));
    }

    /** A rent order's answer opens its detail. */
    @Test
    public void rentAnswerOpensTheOrderDetail() throws Exception {
        signIn();
        // Type 6 needs only a destination and a detail, and its availability answer opens
        // DetailOrder instead of OrderOnProcess.
        String order = place("tipe", "6", "to_address", "Jl. Sunset Road", "to_latitude", "-8678000", "to_longitude", "115263000", "detail", "Avanza, 1 hari");
        server.rentAvailable(order, "Tersedia");
        idle();
        assertNotified(R.string.NotifKendaraanTersediaTitle, DetailOrder.class, order);
    }

    /** A promo reaches every user and opens the promotions; another user's order push shows nothing here. */
    @Test
    public void promoShownAnotherUsersPushNot() {
        signIn();
        server.blastPromo("Diskon 50% hari ini");
        idle();
        assertEquals(app.getString(R.string.NotifPromoTitle), notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Diskon 50% hari ini", notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Promotion.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
        // Cleared so the next check sees only what the following push posts.
        notifications().cancelAll();
        // This push is addressed to this device but names another user in id_user_transaction, so
        // HelperFCM must post nothing.
        String device = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        FirebaseMessaging.getInstance().send(new RemoteMessage.Builder(device).addData("token_fcm", "s4298").addData("id_user_transaction", "2")
                .addData("id_transaction", "1001").addData("tipe_transaction", "1").addData("status_transaction", "1").build());
        idle();
        assertNull(notification());
    }

    /** Places an order for the signed-in user through the app's ApiClient, as the order screens do; returns its id. */
    private String place(String... fields) throws Exception {
        String[] session = new DatabaseHelper(app).getSettings();
        MultipartEntity request = new MultipartEntity();
        // The session row gives the user id at index 0 and the token at index 1. The varargs are
        // name and value pairs, so an odd count fails on its last name.
        request.addPart("id_user", new StringBody(session[0]));
        request.addPart("token", new StringBody(session[1]));
        for (int i = 0; i < fields.length; i += 2) {
            request.addPart(fields[i], new StringBody(fields[i + 1]));
        }
        // The reply is parsed as JSON, and only id_transaction is kept.
        return new JSONObject(new ApiClient(app).postRequest("?cmd=bbcvbxgdfrteikm", request)).getString("id_transaction");
    }

    private void assertNotified(int title, Class<?> opens, String order) {
        assertEquals(app.getString(title), notification().extras.getString(Notification.EXTRA_TITLE));
        Intent intent = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(opens.getName(), intent.getComponent().getClassName());
        assertEquals(order, intent.getStringExtra("id_transaksi"));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        // Returns null when nothing is posted under 9001, which the other-user check relies on.
        return shadowOf(notifications()).getNotification(9001);
    }

    private Intent broadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks backwards so the newest broadcast with the action wins when an earlier event sent
        // the same one.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        throw new AssertionError("no broadcast " + action);
    }
}
