/*
 * Tests History, Invoice and DetailOrder on orders created straight on the test server through the
 * app's ApiClient, without going through the ordering screens. session reads the stored id and
 * token, and post sends them as a multipart request together with name/value fields. order and
 * finishedOrder create orders in a chosen state, and serverOrder reads an order back so tests can
 * check what a screen sent. Every test calls signIn first, because session and the screens need a
 * stored user. tapRow and fling stand in for row taps and horizontal swipes.
 */
package com.lordedor.jakintat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.listeners.ApiClient;
import app.listeners.DatabaseHelper;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** History, Invoice and DetailOrder, on orders the signed-in user placed on the server. */
public class OrderHistoryTest extends AppTest {

    /**
     * Index 0 of the settings is the user id and index 1 the token, as post uses them; after the
     * server ends the session, index 0 reads "0". The database is opened and closed on each call,
     * so no handle stays open.
     */
    private String[] session() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDatabase();
        String[] settings = db.getSettings();
        db.close();
        return settings;
    }

    /** Sends a command of the signed-in user to the server, as the app's screens do. */
    private JSONObject post(String cmd, String... fields) throws Exception {
        String[] s = session();
        MultipartEntity req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Every command carries the stored user id and token, and always lang "1".
        req.addPart("id_user", new StringBody(s[0]));
        req.addPart("token", new StringBody(s[1]));
        req.addPart("lang", new StringBody("1"));
        // Fields come as name/value pairs: fields[i] is a part name and fields[i + 1] its value,
        // e.g. ("id_transaction", id) adds one part; an odd count runs past the array.
        for (int i = 0; i < fields.length; i += 2) req.addPart(fields[i], new StringBody(fields[i + 1]));
        // The reply is parsed as JSON; a non-JSON reply throws and fails the test.
        return new JSONObject(new ApiClient(app).postRequest("?cmd=" + cmd, req));
    }

    /** Places an order from Pasar Badung to Pantai Sanur (Rp 25.000, 6 km); returns its id. */
    private String order(String tipe, String detail) throws Exception {
        // The reply's id_transaction is the order id, which every later server call and screen
        // extra uses.
        return post("bbcvbxgdfrteikm", "tipe", tipe, "from_address", "Pasar Badung", "from_latitude", "-8655300",
                "from_longitude", "115212600", "to_address", "Pantai Sanur", "to_latitude", "-8678000", "to_longitude", "115263000",
                "price", "25000", "distance", "6", "detail", detail).getString("id_transaction");
    }

    /** An order that driver 1 has taken and finished. */
    private String finishedOrder() throws Exception {
        // Type 1 with an empty detail; driver "1" must take the order before finish is called on
        // it.
        String id = order("1", "");
        server.takeOrder(id, "1");
        server.finish(id);
        return id;
    }

    private JSONObject serverOrder(String id) throws Exception {
        // Returns the server's JSON for one order; the tests read its status, score and review
        // fields.
        return post("eeplamnvbdgreth", "id_transaction", id);
    }

    private static String next(android.app.Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static void tapRow(ListView list, int position) {
        // The position is passed as both the row position and the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /**
     * Sends down, move to the midpoint and up, 50 ms apart, along y = 300; fling(view, 100, 500)
     * moves 100 → 300 → 500, a rightward swipe over 100 ms.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /** As History opens an order's detail. */
    private Intent detailIntent(String id) {
        Intent intent = new Intent(app, DetailOrder.class);
        // FromInvoice 0 marks the detail as opened from History.
        intent.putExtra("FromInvoice", 0);
        intent.putExtra("id_transaksi", id);
        return intent;
    }

    @Test
    public void historyTabsListOrdersAndRowsOpenTheirScreens() throws Exception {
        signIn();
        // Type 3 is the courier order, and its detail is three fields joined by '|'.
        String waiting = order("3", "Ani|081234|Dokumen");
        String done = finishedOrder();
        History history = open(History.class, new Intent(app, History.class));
        ListView onProgress = history.findViewById(R.id.LIOnProgress), completed = history.findViewById(R.id.LICompleted);
        // The waiting order is in progress and the finished one is completed, so each list holds
        // exactly one row.
        assertEquals(1, onProgress.getAdapter().getCount());
        assertEquals(1, completed.getAdapter().getCount());

        // BTCompleted shows the completed list and hides the other, so only one list is visible at
        // a time.
        history.findViewById(R.id.BTCompleted).performClick();
        assertEquals(View.VISIBLE, completed.getVisibility());
        assertEquals(View.GONE, onProgress.getVisibility());
        // A completed row opens DetailOrder at once, carrying its order id.
        tapRow(completed, 0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(DetailOrder.class.getName(), detail.getComponent().getClassName());
        assertEquals(done, detail.getStringExtra("id_transaksi"));

        // A rightward swipe on the completed list switches back to the on-progress list.
        fling(completed, 100, 500);
        assertEquals(View.VISIBLE, onProgress.getVisibility());
        assertEquals(View.GONE, completed.getVisibility());
        tapRow(onProgress, 0);
        // A row with no driver yet first shows a choice dialog; item 0 opens the detail, while
        // item 1 leads to cancelling (see the cancel tests).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        detail = shadowOf(history).getNextStartedActivity();
        assertEquals(DetailOrder.class.getName(), detail.getComponent().getClassName());
        assertEquals(waiting, detail.getStringExtra("id_transaksi"));

        // Back from History goes to Home.
        history.onBackPressed();
        assertEquals(Home.class.getName(), next(history));
    }

    @Test
    public void takenOrderOpensOrderOnProcessFromHistory() throws Exception {
        signIn();
        String taken = order("1", "");
        // With a driver taken and arrived, the row skips the choice dialog, opens OrderOnProcess
        // with from_history 1, and History finishes.
        server.takeOrder(taken, "1");
        server.arrive(taken);
        History history = open(History.class, new Intent(app, History.class));
        tapRow(history.findViewById(R.id.LIOnProgress), 0);
        Intent process = shadowOf(history).getNextStartedActivity();
        assertEquals(OrderOnProcess.class.getName(), process.getComponent().getClassName());
        assertEquals(taken, process.getStringExtra("id_transaksi"));
        assertEquals(1, process.getIntExtra("from_history", 0));
        assertTrue(history.isFinishing());
    }

    @Test
    public void cancelWithAReasonIsSentAndTheListReloads() throws Exception {
        signIn();
        String id = order("1", "");
        History history = open(History.class, new Intent(app, History.class));
        tapRow(history.findViewById(R.id.LIOnProgress), 0);
        // Item 1 of the choice dialog opens the dialog that asks for a cancel reason.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((Spinner) reasons.findViewById(R.id.ETCancelNote)).setSelection(1);
        reasons.findViewById(R.id.BTCancelOrder).performClick();
        idle();
        assertEquals(history.getString(R.string.OthersOrderCanceled), ShadowToast.getTextOfLatestToast());
        // "9" is the status the server holds once the order is cancelled with a reason.
        assertEquals("9", serverOrder(id).getString("status"));
        // After the reload, no order is left in progress and the list has no adapter at all; the
        // cancelled order now counts in the completed list.
        assertEquals(null, ((ListView) history.findViewById(R.id.LIOnProgress)).getAdapter());
        assertEquals(1, ((ListView) history.findViewById(R.id.LICompleted)).getAdapter().getCount());
    }

    @Test
    public void cancelRefusedOnceTheDriverHasArrivedShowsTheServerMessage() throws Exception {
        signIn();
        String id = order("1", "");
        server.takeOrder(id, "1");
        History history = open(History.class, new Intent(app, History.class));
        tapRow(history.findViewById(R.id.LIOnProgress), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Arrival is set after the reason dialog opened, so the screen still offers cancelling,
        // but the server refuses it.
        server.arrive(id);
        ShadowDialog.getLatestDialog().findViewById(R.id.BTCancelOrder).performClick();
        idle();
        // The toast shows the server's own message, and the status stays "2".
        assertEquals("Order tidak bisa dibatalkan lagi", ShadowToast.getTextOfLatestToast());
        assertEquals("2", serverOrder(id).getString("status"));
    }

    @Test
    public void invoiceShowsTheOrderSubscribesAndSendsTheReview() throws Exception {
        signIn();
        String id = finishedOrder();
        Intent intent = new Intent(app, Invoice.class);
        intent.putExtra("id_transaksi", id);
        Invoice invoice = open(Invoice.class, intent);
        assertEquals("Made Wirawan", ((TextView) invoice.findViewById(R.id.TVNamaDriver)).getText().toString());
        assertEquals(invoice.getString(R.string.Layanan1), ((TextView) invoice.findViewById(R.id.TVLayanan)).getText().toString());
        // 25000 is shown as "Rp. 25.000", with a dot as the thousands separator.
        assertEquals("Rp. 25.000", ((TextView) invoice.findViewById(R.id.TVTotal)).getText().toString());

        // Subscribing stores keyword "1", the id of the driver who took the order, in the local
        // database; containsKeyword returns 1 when it is present.
        invoice.findViewById(R.id.IVSubscribe).performClick();
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDatabase();
        assertEquals(1, db.containsKeyword("1"));
        db.close();

        invoice.findViewById(R.id.TVLihatDetail).performClick();
        Intent detail = shadowOf(invoice).getNextStartedActivity();
        assertEquals(DetailOrder.class.getName(), detail.getComponent().getClassName());
        // Invoice marks the detail it opens with from_invoice 1.
        assertEquals(1, detail.getIntExtra("from_invoice", 0));

        ((RatingBar) invoice.findViewById(R.id.RBRatingDriver)).setRating(4);
        ((EditText) invoice.findViewById(R.id.ETReviewDriver)).setText("Cepat dan ramah!");
        // "Cepat dan ramah!" reaches the server as "Cepat dan ramah", so the '!' is stripped
        // before sending; rating 4 is sent as "4", and the invoice closes after the thanks toast.
        invoice.findViewById(R.id.BTKirim).performClick();
        idle();
        assertEquals("4", serverOrder(id).getString("score"));
        assertEquals("Cepat dan ramah", serverOrder(id).getString("review"));
        assertEquals("Terima kasih atas penilaian Anda", ShadowToast.getTextOfLatestToast());
        assertTrue(invoice.isFinishing());
    }

    @Test
    public void invoiceRefusesAReviewWithoutText() throws Exception {
        signIn();
        String id = finishedOrder();
        Intent intent = new Intent(app, Invoice.class);
        intent.putExtra("id_transaksi", id);
        Invoice invoice = open(Invoice.class, intent);
        ((RatingBar) invoice.findViewById(R.id.RBRatingDriver)).setRating(4);
        ((EditText) invoice.findViewById(R.id.ETReviewDriver)).setText("!!!");
        invoice.findViewById(R.id.BTKirim).performClick();
        idle();
        assertEquals(invoice.getString(R.string.OthersReviewEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals("0", serverOrder(id).getString("score"));
    }

    @Test
    public void detailShowsTheOrderOnTheMapWithItsDriverAndSendsTheReview() throws Exception {
        signIn();
        String id = finishedOrder();
        DetailOrder detail = open(DetailOrder.class, detailIntent(id));
        // Two markers are expected for a finished order, and the driver block is shown with the
        // driver's name.
        assertEquals(2, detail.map.getMarkers().size());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.RLDriver).getVisibility());
        assertEquals("Made Wirawan", ((TextView) detail.findViewById(R.id.TVNamaDriver)).getText().toString());
        // DetailOrder shows the price after ": ", unlike Invoice.
        assertEquals(": Rp. 25.000", ((TextView) detail.findViewById(R.id.TVPrice)).getText().toString());
        assertEquals("Pantai Sanur", ((TextView) detail.findViewById(R.id.TVTo)).getText().toString());

        detail.findViewById(R.id.IVSubscribe).performClick();
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDatabase();
        assertEquals(1, db.containsKeyword("1"));
        db.close();

        ((RatingBar) detail.findViewById(R.id.RBRatingDriver)).setRating(5);
        ((EditText) detail.findViewById(R.id.ETReviewDriver)).setText("Sangat baik");
        detail.findViewById(R.id.BTKirim).performClick();
        idle();
        assertEquals("5", serverOrder(id).getString("score"));
        assertEquals("Terima kasih atas penilaian Anda", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailRefusesAnUnchangedReview() throws Exception {
        signIn();
        String id = finishedOrder();
        // The review is sent here first, so DetailOrder opens with rating 4 and "Bagus" already
        // filled in.
        post("jjopfghy34fdbcj", "id_transaction", id, "rating", "4", "review", "Bagus");
        DetailOrder detail = open(DetailOrder.class, detailIntent(id));
        assertEquals(4, ((RatingBar) detail.findViewById(R.id.RBRatingDriver)).getRating(), 0);
        assertEquals("Bagus", ((EditText) detail.findViewById(R.id.ETReviewDriver)).getText().toString());
        // Sending the loaded review unchanged is refused with the same toast as an empty review.
        detail.findViewById(R.id.BTKirim).performClick();
        idle();
        assertEquals(detail.getString(R.string.OthersReviewEmpty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void courierDetailDialsTheReceiver() throws Exception {
        signIn();
        // From detail "Ani|081234|Dokumen", the receiver's 081234 is shown as a link with its
        // leading 0 replaced by +62: tel:+6281234.
        DetailOrder detail = open(DetailOrder.class, detailIntent(order("3", "Ani|081234|Dokumen")));
        WebView content = detail.findViewById(R.id.WVKonten);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("href='tel:+6281234'"));
        // The client returns true for the tel: link, meaning it handles the link itself by
        // starting a dial intent instead of loading a page.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "tel:+6281234"));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+6281234", dial.getDataString());
    }

    @Test
    public void detailSignsOutWhenTheServerEndsTheSession() throws Exception {
        signIn();
        String id = order("1", "");
        // reset drops the session on the server, so DetailOrder's request is refused; the screen
        // then clears the stored user id to "0", routes to Main and finishes.
        server.reset();
        DetailOrder detail = open(DetailOrder.class, detailIntent(id));
        assertEquals(Main.class.getName(), next(detail));
        assertEquals("0", session()[0]);
        assertTrue(detail.isFinishing());
    }
}
