/*
 * Tests the screen that waits for a driver and the screen that tracks an order in process, on
 * courier orders placed straight on the test server. waiting pauses the Choreographer before
 * opening the waiting screen, so its animation and timers advance only as pass moves the main
 * looper's clock in 50 ms steps. That lets a test stop at chosen points in the minute-long wait.
 * tracking opens the tracking screen directly. Server calls such as takeOrder, moveDriver, arrive,
 * finish and cancelByDriver stand for the driver's side, and idle or pass lets the screens react
 * to them.
 */
package com.lordedor.jakintat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.listeners.ApiClient;
import app.listeners.DatabaseHelper;

import java.time.Duration;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Waiting for a driver (OrderSavedAnimated) and the order in process (OrderOnProcess). */
public class OrderTrackingTest extends AppTest {

    /** Signs in and places a courier order from the seeded user's position with the app's client; returns its id. */
    private String placeOrder() throws Exception {
        signIn();
        // Clears the activities sign-in started, so the screens under test are checked only
        // against what they start.
        shadowOf(app).clearNextStartedActivities();
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDatabase();
        String[] session = db.getSettings();
        db.close();
        MultipartEntity order = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Each row is a part name and its value, added in order; tipe 3 is a courier order, sent
        // here without a detail field.
        String[][] fields = {{"id_user", session[0]}, {"token", session[1]}, {"tipe", "3"}, {"from_address", "Lapangan Puputan Badung"},
                {"from_latitude", "-8656300"}, {"from_longitude", "115216600"}, {"to_address", "Pantai Sanur"},
                {"to_latitude", "-8678000"}, {"to_longitude", "115263000"}, {"price", "17500"}, {"distance", "6"}};
        for (String[] field : fields) {
            order.addPart(field[0], new StringBody(field[1]));
        }
        // The reply's id_transaction is the order id that the screens' extras and the server calls
        // use.
        return new JSONObject(new ApiClient(app).postRequest("?cmd=bbcvbxgdfrteikm", order)).getString("id_transaction");
    }

    /**
     * The waiting screen as ServiceSend opens it. Its frames wait for the clock (see pass), so that idling
     * does not play the 10 s animation, and with it the whole waiting cycle, through at once.
     */
    private OrderSavedAnimated waiting(String id) {
        // Pausing comes before open, so the very first frames already wait for the clock.
        ShadowChoreographer.setPaused(true);
        // tipe_layanan "3" matches the placed order; arr_driver lists driver tokens separated by
        // commas.
        return open(OrderSavedAnimated.class, new Intent(app, OrderSavedAnimated.class)
                .putExtra("id_transaksi", id).putExtra("tipe_layanan", "3").putExtra("arr_driver", "drv-token-1,drv-token-2"));
    }

    /** The tracking screen as the waiting screen opens it. */
    private OrderOnProcess tracking(String id) {
        // FromHistory 0 and REORDER_TO_FRONT are set as the waiting screen sets them.
        return open(OrderOnProcess.class, new Intent(app, OrderOnProcess.class)
                .putExtra("id_transaksi", id).putExtra("FromHistory", 0).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /** Lets the given seconds pass on the waiting screen, and a few frames more, frame by frame. */
    private static void pass(int seconds) {
        // Twenty 50 ms steps make one second, plus 10 steps (0.5 s) of margin: pass(0) runs 500
        // ms, and pass(60) runs 1210 steps, or 60.5 s.
        for (int frames = seconds * 20 + 10; frames > 0; frames--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String startedScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Gives null when nothing was started, so assertNull can show the screen has not moved on
        // yet.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void orderTakenPushOpensTracking() throws Exception {
        String id = placeOrder();
        OrderSavedAnimated screen = waiting(id);
        // The order is taken only after the screen is open, and pass(0)'s half second is enough
        // for it to react, far sooner than the poll in the next test.
        server.takeOrder(id, "1");
        pass(0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderOnProcess.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id_transaksi"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pollAfterAMinuteFindsTakenOrder() throws Exception {
        String id = placeOrder();
        // Taken and idled before the screen exists, so only the screen's poll can find it.
        server.takeOrder(id, "1");
        idle();
        OrderSavedAnimated screen = waiting(id);
        // Nothing is started after 50.5 s; after 10.5 s more (61 s in all) the tracking screen has
        // been started.
        pass(50);
        assertNull(startedScreen(screen));
        pass(10);
        assertEquals(OrderOnProcess.class.getName(), startedScreen(screen));
    }

    @Test
    public void noDriverAsksToWaitOrCancel() throws Exception {
        String id = placeOrder();
        OrderSavedAnimated screen = waiting(id);
        // After 60.5 s with no driver, one dialog and the busy text show; 30 s more do not add a
        // second dialog.
        pass(60);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(screen.getString(R.string.OrderSavedAnimatedDriverBusy), ((TextView) screen.findViewById(R.id.TVWaitDriver)).getText().toString());
        pass(30);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Positive means wait again: another 60.5 s brings the second dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(60);
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // Negative asks for confirmation first; confirming cancels the order, shows the toast and
        // goes to Home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.DialogCancelOrderInfo), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(0);
        assertEquals(screen.getString(R.string.OthersOrderCanceled), ShadowToast.getTextOfLatestToast());
        assertEquals(Home.class.getName(), startedScreen(screen));
    }

    @Test
    public void newOrderGoesHome() throws Exception {
        OrderSavedAnimated screen = waiting(placeOrder());
        // A new order while waiting goes to Home and closes the waiting screen.
        screen.findViewById(R.id.BTNewOrder).performClick();
        assertEquals(Home.class.getName(), startedScreen(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderInProcessFollowsDriverUntilInvoice() throws Exception {
        String id = placeOrder();
        server.takeOrder(id, "1");
        idle();
        OrderOnProcess screen = tracking(id);
        assertEquals("Made Wirawan", ((TextView) screen.findViewById(R.id.TVNamaDriver)).getText().toString());
        assertEquals("Honda Vario (DK 1234 AB)", ((TextView) screen.findViewById(R.id.TVNopolDriver)).getText().toString());
        assertEquals(View.VISIBLE, screen.cancelButton.getVisibility());
        // Three markers are expected, one of them driverMarker, which the next steps move.
        assertEquals(3, screen.map.getMarkers().size());
        // On opening, a dialog shows the driver who took the order.
        Dialog found = ShadowDialog.getLatestDialog();
        assertEquals("Made Wirawan", ((TextView) found.findViewById(R.id.TVNamaDriver)).getText().toString());

        server.moveDriver("1", -8.6600, 115.2300);
        idle();
        // The driver marker follows the server's move to within 1e-5.
        assertEquals(-8.66, screen.driverMarker.getPosition().latitude, 1e-5);
        assertEquals(115.23, screen.driverMarker.getPosition().longitude, 1e-5);

        server.arrive(id);
        idle();
        // Once the driver has arrived, the cancel button is hidden.
        assertEquals(View.GONE, screen.cancelButton.getVisibility());

        server.finish(id);
        idle();
        // Finishing the order opens Invoice with the same id.
        Intent invoice = shadowOf(screen).getNextStartedActivity();
        assertEquals(Invoice.class.getName(), invoice.getComponent().getClassName());
        assertEquals(id, invoice.getStringExtra("id_transaksi"));
    }

    @Test
    public void driverCancelLeavesTracking() throws Exception {
        String id = placeOrder();
        server.takeOrder(id, "1");
        idle();
        OrderOnProcess screen = tracking(id);
        server.cancelByDriver(id);
        idle();
        // The toast puts the order id into OthersCancelByDriver.
        assertEquals(screen.getString(R.string.OthersCancelByDriver, id), ShadowToast.getTextOfLatestToast());
        assertEquals(Home.class.getName(), startedScreen(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelWithReason() throws Exception {
        String id = placeOrder();
        server.takeOrder(id, "1");
        idle();
        OrderOnProcess screen = tracking(id);
        screen.cancelButton.performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        // No reason is picked, so the first one is used; cancelNote holds it with every character
        // other than letters, digits, space, '.' and ',' removed.
        reasons.findViewById(R.id.BTCancelOrder).performClick();
        idle();
        assertEquals(screen.getString(R.string.OthersOrderCanceled), ShadowToast.getTextOfLatestToast());
        assertEquals(Home.class.getName(), startedScreen(screen));
        assertTrue(screen.isFinishing());
        assertEquals(screen.getResources().getStringArray(R.array.ArrayOpsiCancelNote)[0].replaceAll("[^A-Za-z0-9 .,]", ""), screen.cancelNote);
    }

    @Test
    public void callOrMessageDriver() throws Exception {
        String id = placeOrder();
        server.takeOrder(id, "1");
        idle();
        OrderOnProcess screen = tracking(id);
        screen.findViewById(R.id.BTTelp).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses the driver's number as stored; the SMS address changes the leading 0 to
        // +62, so 081311110001 becomes +6281311110001.
        assertEquals("tel:081311110001", call.getDataString());
        screen.findViewById(R.id.BTSMS).performClick();
        assertEquals("+6281311110001", shadowOf(screen).getNextStartedActivity().getStringExtra("address"));
    }

    @Test
    public void backStopsFollowingTheDriver() throws Exception {
        String id = placeOrder();
        server.takeOrder(id, "1");
        idle();
        OrderOnProcess screen = tracking(id);
        // After back, the screen no longer follows the driver: its marker keeps its latitude of
        // -8.654 although the server has moved the driver.
        screen.onBackPressed();
        assertEquals(Home.class.getName(), startedScreen(screen));
        server.moveDriver("1", -8.6600, 115.2300);
        idle();
        assertEquals(-8.654, screen.driverMarker.getPosition().latitude, 1e-5);
    }
}
