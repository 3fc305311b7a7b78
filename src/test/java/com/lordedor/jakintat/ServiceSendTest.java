/*
 * Drives the courier order screen, ServiceSend, through its whole flow. The flow runs from picking
 * the trip and seeing its distance and fare, through filling in the goods and the receiver,
 * possibly from the phone's contacts, to placing the order. Each test opens the screen through
 * openSend or openWithFix and answers the place picker through pick. It then presses BTNext, which
 * steps from the trip view to the SCSend form and then submits. Results are read back from the
 * views, from the toasts and dialogs shown, from the next activity started and from the test
 * server's latest order.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.ServiceRideTest.chooseEnglish;
import static com.lordedor.jakintat.ServiceRideTest.hold;
import static com.lordedor.jakintat.ServiceRideTest.release;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Courier order (ServiceSend, service 3). */
public class ServiceSendTest extends AppTest {

    /** The phone's contacts: Ani Lestari (id 7) with two numbers, the second one last. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers two lookups. A phone-number query for contact "7" gets that contact's two
         * numbers. Any other query gets one name row whose _id echoes the URI's last segment.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the phone table with "7" as the first selection argument yields numbers, so the
            // screen must ask for that contact's phones by id.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && selectionArgs[0].equals("7")) {
                MatrixCursor phones = new MatrixCursor(new String[] {"contact_id", "data1"});
                phones.addRow(new Object[] {"7", "0361 222333"});
                // This number comes last, and the order test expects it in the receiver phone
                // field rather than the landline.
                phones.addRow(new Object[] {"7", "+62 812-3456-789"});
                return phones;
            }
            // For the contact URI ending in "7", this row gives the display name and hands back
            // "7" as the id for the phone query.
            MatrixCursor contact = new MatrixCursor(new String[] {"_id", "display_name"});
            contact.addRow(new Object[] {uri.getLastPathSegment(), "Ani Lestari"});
            return contact;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** Signs in and opens the courier screen as Home's grid does, at the current position. */
    private ServiceSend openSend() {
        signIn();
        // Drops whatever signing in started, so the next started activity seen by a test is one
        // that ServiceSend itself started.
        shadowOf(app).clearNextStartedActivities();
        // The extras carry the current position as Home's grid passes it, but no pickup exists
        // until a fix or a pick fills ETFrom.
        return open(ServiceSend.class, new Intent(app, ServiceSend.class).putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE));
    }

    /** The courier screen with the first GPS fix taken. */
    private ServiceSend openWithFix() {
        ServiceSend send = openSend();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        // Feeds the fix through the shadowed LocationManager, then idle() runs the work the fix
        // posts so the pickup is filled before returning.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        return send;
    }

    /** Taps ETTo and answers the place picker it opens with the given place. */
    private static void pickDestination(ServiceSend send, String address, double lat, double lng) {
        pick(send, R.id.ETTo, 2, address, lat, lng);
    }

    /** Taps the field and answers the place picker it opens (in the given mode) with the given place. */
    private static void pick(ServiceSend send, int field, int mode, String address, double lat, double lng) {
        send.findViewById(field).performClick();
        // Reads and consumes the picker launch, so a later getNextStartedActivity sees only what
        // follows it.
        Intent picker = shadowOf(send).getNextStartedActivity();
        assertEquals(ChooseLocation.class.getName(), picker.getComponent().getClassName());
        assertEquals(mode, picker.getIntExtra("mode", 0));
        // Delivers the chosen place to the screen's result handling as if the picker had returned
        // it.
        shadowOf(send).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("address", address).putExtra("latitude", lat).putExtra("longitude", lng));
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void courierOrderIsPricedAndPlaced() {
        ServiceSend send = openWithFix();
        // startsWith is used because the pickup text can carry more after the place name, as the
        // taxi test shows with the area appended.
        assertTrue(text(send, R.id.ETFrom).startsWith("Lapangan Puputan Badung"));

        pickDestination(send, "Pantai Sanur", -8.6780, 115.2630);
        assertEquals("6 Km", text(send, R.id.TVDistance));
        assertEquals("Rp. 17.500", text(send, R.id.TVPrice));
        // A priced trip also draws exactly one route line on the map.
        assertEquals(1, send.map.getPolylines().size());

        // The first BTNext only switches to the SCSend form; the second one submits.
        send.findViewById(R.id.BTNext).performClick();
        assertEquals(View.VISIBLE, send.findViewById(R.id.SCSend).getVisibility());
        type(send, R.id.ETBarang, "Dokumen");
        // Registers Contacts under the contacts authority, so the screen's resolver queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        send.findViewById(R.id.BTLoadContact).performClick();
        Intent contacts = shadowOf(send).getNextStartedActivity();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, contacts.getData());
        // Returns the contact URI ending in "7", which drives both queries of the Contacts
        // provider.
        shadowOf(send).receiveResult(contacts, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("Ani Lestari", text(send, R.id.ETPenerima));
        // The phone field shows the number as stored, spaces and "+62" included.
        assertEquals("+62 812-3456-789", text(send, R.id.ETTelpPenerima));
        send.findViewById(R.id.BTNext).performClick();
        idle();

        Intent waiting = shadowOf(send).getNextStartedActivity();
        assertEquals(OrderSavedAnimated.class.getName(), waiting.getComponent().getClassName());
        assertEquals(server.latestOrder(), waiting.getStringExtra("id_transaksi"));
        assertEquals("3", waiting.getStringExtra("tipe_layanan"));
        // With no driver chosen, the order goes to three driver tokens; compare the single token
        // when a driver is picked.
        assertEquals("drv-token-1,drv-token-2,drv-token-3", waiting.getStringExtra("arr_driver"));
        // Joins receiver name, phone and goods with "|". The phone here is 08123456789, the "+62
        // 812-3456-789" shown earlier turned into a 0-led run of digits.
        assertEquals("Ani Lestari|08123456789|Dokumen", send.orderDetail);
        assertTrue(send.isFinishing());
    }

    /** Both places picked while the courier fares are still on their way: the fares, once come, price the trip. */
    @Test
    public void pricesPlacesPickedBeforeTheFares() {
        signIn();
        shadowOf(app).clearNextStartedActivities();
        // hold() keeps back the fare responses in this list until release(late), so both places
        // are picked before any fare exists. The price must then come from the fares when they
        // arrive, not from the pick.
        List<Runnable> late = hold();
        ServiceSend send = open(ServiceSend.class, new Intent(app, ServiceSend.class).putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE));
        pick(send, R.id.ETFrom, 1, "Lapangan Puputan Badung", LATITUDE, LONGITUDE);
        pickDestination(send, "Pantai Sanur", -8.6780, 115.2630);
        release(late);
        assertEquals("6 Km", text(send, R.id.TVDistance));
        assertEquals("Rp. 17.500", text(send, R.id.TVPrice));
    }

    /** A priced trip whose new destination cannot be measured (the network is down) is not ordered at the old fare. */
    @Test
    public void refusesATripWhoseDistanceFailed() {
        ServiceSend send = openWithFix();
        pickDestination(send, "Pantai Sanur", -8.6780, 115.2630);
        // The network is down only for the second pick. The new distance fails while the trip
        // still holds the 6 Km fare to Sanur, and the submit runs with the server up again.
        server.down = true;
        pickDestination(send, "Pasar Badung", -8.6553, 115.2126);
        server.down = false;
        send.findViewById(R.id.BTNext).performClick();
        type(send, R.id.ETBarang, "Dokumen");
        type(send, R.id.ETPenerima, "Ani");
        type(send, R.id.ETTelpPenerima, "081234567");
        send.findViewById(R.id.BTNext).performClick();
        idle();
        // The order is refused as an incomplete form and nothing reaches the server.
        assertEquals(send.getString(R.string.ErrFormEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.latestOrder());
    }

    @Test
    public void pickedPickupAndChosenDriver() {
        ServiceSend send = openSend();
        pick(send, R.id.ETFrom, 1, "Pasar Badung", -8.6553, 115.2126);
        pickDestination(send, "Monumen Bajra Sandhi", -8.6721, 115.2335);
        send.findViewById(R.id.ETOpsiDriver).performClick();
        // Item 1 of the driver option dialog opens ChooseDriver in mode 1 with a radius of 10,
        // centred on the picked pickup rather than on the current position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(send).getNextStartedActivity();
        assertEquals(ChooseDriver.class.getName(), chooser.getComponent().getClassName());
        assertEquals(1, chooser.getIntExtra("mode", 0));
        assertEquals(10, chooser.getIntExtra("radius", 0));
        assertEquals(-8.6553, chooser.getDoubleExtra("from_latitude", 0), 1e-9);
        // The chosen driver id "2" is what later narrows the order to drv-token-2.
        shadowOf(send).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("id_driver_rec", "2").putExtra("nama_driver_rec", "Ketut Arsana"));
        assertEquals("Ketut Arsana", text(send, R.id.ETOpsiDriver));

        send.findViewById(R.id.BTNext).performClick();
        type(send, R.id.ETBarang, "Kunci");
        type(send, R.id.ETPenerima, "Ani");
        type(send, R.id.ETTelpPenerima, "081234567");
        send.findViewById(R.id.BTNext).performClick();
        idle();
        assertEquals("drv-token-2", shadowOf(send).getNextStartedActivity().getStringExtra("arr_driver"));
    }

    @Test
    public void formRulesAndBackBetweenSteps() {
        ServiceSend send = openSend();
        // With no fix and no pick, the pickup is empty, so the driver option is refused before any
        // dialog.
        send.findViewById(R.id.ETOpsiDriver).performClick();
        assertEquals(send.getString(R.string.ErrPickUpLocationEmpty), ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.BTNext).performClick();
        // The form is already shown and every field is empty, so submitting shows ErrFormEmpty and
        // starts nothing.
        send.findViewById(R.id.BTNext).performClick();
        assertEquals(send.getString(R.string.ErrFormEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(send).getNextStartedActivity());

        // Back first returns from the form to the RLOrder step, and a second Back leaves for Home.
        send.onBackPressed();
        assertEquals(View.VISIBLE, send.findViewById(R.id.RLOrder).getVisibility());
        send.onBackPressed();
        assertEquals(Home.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receiverIsChecked() {
        ServiceSend send = openWithFix();
        pickDestination(send, "Pantai Sanur", -8.6780, 115.2630);
        send.findViewById(R.id.BTNext).performClick();
        type(send, R.id.ETBarang, "Dokumen");
        // "A i" is refused as a name while "Ani" passes; "0812-34" is refused as a phone while
        // "081234567" passes.
        type(send, R.id.ETPenerima, "A i");
        type(send, R.id.ETTelpPenerima, "081234567");
        send.findViewById(R.id.BTNext).performClick();
        assertEquals(send.getString(R.string.ErrNameUnvalid), ShadowToast.getTextOfLatestToast());

        type(send, R.id.ETPenerima, "Ani");
        type(send, R.id.ETTelpPenerima, "0812-34");
        send.findViewById(R.id.BTNext).performClick();
        assertEquals(send.getString(R.string.ErrPhoneUnvalid), ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.latestOrder());
    }

    @Test
    public void tooFarDestinationIsCleared() {
        ServiceSend send = openWithFix();
        // A destination this far is refused. The field is emptied, the next step hidden, and the
        // dialog's message must contain "30".
        pickDestination(send, "Singaraja", -8.1120, 115.0880);
        assertEquals("", text(send, R.id.ETTo));
        assertEquals(View.GONE, send.findViewById(R.id.RLNext).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("30"));
    }

    /** With English chosen in the app on a phone set to Indonesian, the screen's own labels are in English. */
    @Test
    @Config(qualifiers = "in")
    public void labelsFollowTheChosenLanguage() {
        signIn();
        chooseEnglish(app);
        ServiceSend send = open(ServiceSend.class, new Intent(app, ServiceSend.class).putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE));
        assertEquals("Destination", ((TextView) send.findViewById(R.id.ETTo)).getHint().toString());
    }
}
