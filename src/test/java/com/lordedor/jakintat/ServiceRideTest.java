/*
 * Tests the ride screen's order flow. ride() signs in and opens the screen as Home does, and fix()
 * feeds a GPS fix that fills the pickup. pick (from ChooseLocationTest) or answer sets a place
 * through ChooseLocation's result. hold() and release() swap Robolectric's AsyncTask executor so
 * that replies arrive late, and server.down makes requests fail; ServiceFoodTest and
 * ServiceMartTest reuse hold(). stored() reads the fake server's private order list by reflection,
 * to see fields the server does not send back.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.ChooseLocationTest.SANUR_LAT;
import static com.lordedor.jakintat.ChooseLocationTest.SANUR_LNG;
import static com.lordedor.jakintat.ChooseLocationTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.listeners.DatabaseHelper;
import app.server.RideServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, job 1: a motorbike ride ordered on ServiceRide. */
public class ServiceRideTest extends AppTest {

    /** As Home's service grid opens it. */
    private ServiceRide ride() {
        shadowOf(signIn()).clearNextStartedActivities();
        return open(ServiceRide.class, new Intent(app, ServiceRide.class).putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE));
    }

    /** The first GPS fix fills the pickup; the destination picked on the map gives distance and fare; the order goes to the nearest drivers. */
    @Test
    public void ordersARide() {
        ServiceRide ride = ride();
        // The fix is turned into the pickup address.
        fix(app, LATITUDE, LONGITUDE);
        assertEquals("Lapangan Puputan Badung,  Dangin Puri", text(ride, R.id.ETFrom));
        pick(ride, R.id.ETTo, SANUR_LAT, SANUR_LNG);
        assertEquals("Pantai Sanur,  Sanur", text(ride, R.id.ETTo));
        assertEquals("6 Km", text(ride, R.id.TVDistance));
        assertEquals("Rp. 14.000", text(ride, R.id.TVPrice)); // 8.000 for 3 km, then 3 km at 2.000
        assertEquals(View.VISIBLE, ride.findViewById(R.id.RLNext).getVisibility());
        ride.findViewById(R.id.BTNext).performClick();
        idle();
        Intent saved = shadowOf(ride).getNextStartedActivity();
        assertEquals(OrderSavedAnimated.class.getName(), saved.getComponent().getClassName());
        // The confirmation screen gets the id the server gave the order.
        assertEquals(server.latestOrder(), saved.getStringExtra("id_transaksi"));
        assertEquals("1", saved.getStringExtra("tipe_layanan"));
        // The order is offered to the three drivers nearest the pickup, their tokens joined by
        // commas.
        assertEquals("drv-token-1,drv-token-2,drv-token-3", saved.getStringExtra("arr_driver"));
    }

    /** No order without both places; a destination beyond the service's reach is refused and cleared. */
    @Test
    public void refusesAnIncompleteOrTooLongTrip() {
        ServiceRide ride = ride();
        fix(app, LATITUDE, LONGITUDE);
        // Next with only the pickup set is refused.
        ride.findViewById(R.id.BTNext).performClick();
        idle();
        assertEquals(ride.getString(R.string.ServiceRideFormEmpty), ShadowToast.getTextOfLatestToast());
        pick(ride, R.id.ETTo, -8.35, 114.62); // west Bali, some 70 km away
        // The message carries the measured distance from ride.distanceKm and the limit 25; the
        // destination field is then cleared and Next hidden.
        assertEquals(ride.getString(R.string.OthersDestinationTooFar, String.valueOf(ride.distanceKm), "25"), message());
        assertEquals("", text(ride, R.id.ETTo));
        assertEquals(View.GONE, ride.findViewById(R.id.RLNext).getVisibility());
        assertNull(server.latestOrder());
    }

    /** With no free motorbike near the pickup, the route is not priced and the user is told. */
    @Test
    public void saysWhenNoDriverIsNear() {
        ServiceRide ride = ride();
        fix(app, -8.80, 115.23); // Nusa Dua, beyond every driver's radius
        pick(ride, R.id.ETTo, -8.79, 115.22);
        // The dialog says no driver is near, and Next stays hidden.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ride.getString(R.string.DialogNoDriverInfo), shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, ride.findViewById(R.id.RLNext).getVisibility());
    }

    /** Both places picked while the fares are still on their way: the fares, once come, price the trip. */
    @Test
    public void pricesPlacesPickedBeforeTheFares() {
        shadowOf(signIn()).clearNextStartedActivities();
        // hold() runs before the screen opens, so its fare request is queued.
        List<Runnable> late = hold();
        ServiceRide ride = open(ServiceRide.class, new Intent(app, ServiceRide.class).putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE));
        // Both places are set while the fares are still queued.
        answer(ride, R.id.ETFrom, "Lapangan Puputan Badung", LATITUDE, LONGITUDE);
        answer(ride, R.id.ETTo, "Pantai Sanur", SANUR_LAT, SANUR_LNG);
        // release() runs the queued replies, and the trip is priced then with the places already
        // picked.
        release(late);
        assertEquals("6 Km", text(ride, R.id.TVDistance));
        assertEquals("Rp. 14.000", text(ride, R.id.TVPrice));
    }

    /** A priced trip whose new destination cannot be measured (the network is down) is not ordered at the old fare. */
    @Test
    public void refusesATripWhoseDistanceFailed() {
        ServiceRide ride = ride();
        fix(app, LATITUDE, LONGITUDE);
        pick(ride, R.id.ETTo, SANUR_LAT, SANUR_LNG);
        // The network is down only while the new destination is measured, and it is back up before
        // Next.
        server.down = true;
        answer(ride, R.id.ETTo, "Pasar Badung", -8.6553, 115.2126);
        server.down = false;
        ride.findViewById(R.id.BTNext).performClick();
        idle();
        // Next is refused as incomplete, so the earlier destination's fare is not kept.
        assertEquals(ride.getString(R.string.ServiceRideFormEmpty), ShadowToast.getTextOfLatestToast());
        assertNull(server.latestOrder());
    }

    /** With English chosen in the app on a phone set to Indonesian, the screen's own labels are in English. */
    @Test
    @Config(qualifiers = "in")
    public void labelsFollowTheChosenLanguage() {
        shadowOf(signIn()).clearNextStartedActivities();
        // English is stored before the screen opens, while the config qualifier sets the device
        // locale to Indonesian.
        chooseEnglish(app);
        ServiceRide ride = open(ServiceRide.class, new Intent(app, ServiceRide.class).putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE));
        assertEquals("Destination", ((TextView) ride.findViewById(R.id.ETTo)).getHint().toString());
    }

    /** The more options: the special option, then a nearby driver picked from ChooseDriver, whom alone the order is offered to. */
    @Test
    public void ordersWithTheChosenDriver() {
        ServiceRide ride = ride();
        fix(app, LATITUDE, LONGITUDE);
        pick(ride, R.id.ETTo, SANUR_LAT, SANUR_LNG);
        // The choose-driver link shows the more-options area and opens the special-option dialog
        // at once.
        ride.findViewById(R.id.TVChooseDriverX).performClick();
        assertEquals(View.VISIBLE, ride.findViewById(R.id.RLMore).getVisibility());
        // Item 3 of the special options puts that entry's text in the driver option field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(ride.getResources().getStringArray(R.array.ArrayOpsiDriverKhusus)[3], text(ride, R.id.ETOpsiDriver));
        ride.findViewById(R.id.ETOpsiDriver).performClick();
        // Item 1 of the driver option dialog opens ChooseDriver.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ChooseDriver chooser = follow(ride, ChooseDriver.class);
        ListView drivers = chooser.findViewById(R.id.LIDriver);
        // populateItems lays out the driver rows so that row 1 can be clicked.
        shadowOf(drivers).populateItems();
        shadowOf(drivers).performItemClick(1);
        // ChooseDriver's result is handed back to the ride screen, as the system does on return.
        shadowOf(ride).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Ketut Arsana", text(ride, R.id.ETOpsiDriver));
        ride.findViewById(R.id.BTNext).performClick();
        idle();
        // Only the chosen driver's token is sent, not those of the nearest three.
        assertEquals("drv-token-2", shadowOf(ride).getNextStartedActivity().getStringExtra("arr_driver"));
    }

    /** Above 800 px of height, each place's icon opens its note field; the notes, without quotes, go with the order. */
    @Test
    @Config(qualifiers = "w400dp-h900dp")
    public void sendsThePlaceNotes() throws Exception {
        ServiceRide ride = ride();
        fix(app, LATITUDE, LONGITUDE);
        pick(ride, R.id.ETTo, SANUR_LAT, SANUR_LNG);
        // Each pair holds the icon and the note area it opens.
        for (int[] note : new int[][] {{R.id.IVShowDetailFrom, R.id.RLDetailFrom}, {R.id.IVShowDetailTo, R.id.RLDetailTo}}) {
            assertEquals(View.VISIBLE, ride.findViewById(note[0]).getVisibility());
            ride.findViewById(note[0]).performClick();
            assertEquals(View.VISIBLE, ride.findViewById(note[1]).getVisibility());
        }
        ((EditText) ride.findViewById(R.id.ETDetailFrom)).setText("Gerbang utara");
        ((EditText) ride.findViewById(R.id.ETDetailTo)).setText("Dekat 'patung'");
        ride.findViewById(R.id.BTNext).performClick();
        idle();
        // The notes are read from the server's own record, because its reply leaves them out.
        JSONObject order = stored(server, server.latestOrder());
        assertEquals("Gerbang utara", order.getString("from_note"));
        assertEquals("Dekat patung", order.getString("to_note"));
    }

    /** The header's back button goes to Home. */
    @Test
    public void backGoesHome() {
        ServiceRide ride = ride();
        ride.findViewById(R.id.inc_header).findViewById(R.id.BTBack).performClick();
        assertEquals(Home.class.getName(), shadowOf(ride).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ride.isFinishing());
    }

    /** A session the server has ended (res_code 9) is cleared, and the user goes back to Main. */
    @Test
    public void endedSessionSignsOut() {
        shadowOf(signIn()).clearNextStartedActivities();
        server.reset(); // the server forgets the session
        ServiceRide ride = open(ServiceRide.class, new Intent(app, ServiceRide.class));
        assertEquals("Sesi Anda telah berakhir, silakan masuk kembali", ShadowToast.getTextOfLatestToast());
        assertEquals(Main.class.getName(), shadowOf(ride).getNextStartedActivity().getComponent().getClassName());
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDatabase();
        assertEquals("0", db.getSettings()[1]);
        db.close();
    }

    /** The order as the server keeps it (the server tells the app no notes back). */
    @SuppressWarnings("unchecked")
    private static JSONObject stored(RideServer server, String id) throws Exception {
        // "orders" is a private field of RideServer, made readable here. The method returns null
        // when no order has the id.
        Field orders = RideServer.class.getDeclaredField("orders");
        orders.setAccessible(true);
        for (JSONObject order : (List<JSONObject>) orders.get(server)) {
            if (order.getString("id_transaction").equals(id)) return order;
        }
        return null;
    }

    /** Taps the place field and answers the picker it opens with the place, as ChooseLocation does. */
    static void answer(Activity caller, int field, String address, double latitude, double longitude) {
        caller.findViewById(field).performClick();
        // The intent the tap started is answered with RESULT_OK, as ChooseLocation returns its
        // place.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("address", address).putExtra("latitude", latitude).putExtra("longitude", longitude));
        // idle() lets the work the result starts, such as measuring the trip, finish.
        idle();
    }

    /** Holds back the replies of the requests started from now on, as a slow network does. */
    static List<Runnable> hold() {
        List<Runnable> late = new ArrayList<>();
        // The override stays in place for every AsyncTask until release() or another override
        // replaces it.
        ShadowPausedAsyncTask.overrideExecutor(late::add);
        return late;
    }

    /** Lets the held replies come, in the order asked; later requests are answered at once again. */
    static void release(List<Runnable> late) {
        // The executor is restored first, so requests that a held reply starts run at once instead
        // of being added to the list during forEach.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        late.forEach(Runnable::run);
        idle();
    }

    /** English chosen in the app, as Setting stores it. */
    static void chooseEnglish(Context app) {
        DatabaseHelper db = new DatabaseHelper(app);
        db.setLanguage("2");
        db.close();
    }

    /** A GPS fix at the point. */
    static void fix(Context app, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix goes through the LocationManager shadow, so the screen's location listener
        // receives it; idle() runs what follows.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String message() {
        // Reads the latest alert dialog's message, such as the notice that the destination is too
        // far.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
