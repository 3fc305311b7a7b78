/*
 * Robolectric tests for the ChooseDestination screen in a food order. Each test builds the intent
 * ChooseMenu would send: the merchant, the pickup address and coordinates, and the encoded item
 * list. It opens the screen after sign-in, picks a destination through ChooseLocationTest's pick
 * helper, and checks the fare fields, the driver option and the order the fake server records.
 * Static helpers from ChooseLocationTest and ServiceRideTest do the map picking, the text reading
 * and the holding back of queued work, so these tests depend on those classes.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.ChooseLocationTest.SANUR_LAT;
import static com.lordedor.jakintat.ChooseLocationTest.SANUR_LNG;
import static com.lordedor.jakintat.ChooseLocationTest.pick;
import static com.lordedor.jakintat.ServiceRideTest.answer;
import static com.lordedor.jakintat.ServiceRideTest.chooseEnglish;
import static com.lordedor.jakintat.ServiceRideTest.hold;
import static com.lordedor.jakintat.ServiceRideTest.message;
import static com.lordedor.jakintat.ServiceRideTest.release;
import static com.lordedor.jakintat.ServiceRideTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, job 4: the destination of a food order, its delivery fare and the order placed. */
public class ChooseDestinationTest extends AppTest {

    /** As ChooseMenu's done button opens it, for a food order of two dishes from a merchant. */
    private ChooseDestination destination(int merchant, double latitude, double longitude) {
        // Sign-in may start activities of its own; clearing them first means a later
        // getNextStartedActivity sees only what this screen starts.
        shadowOf(signIn()).clearNextStartedActivities();
        return open(ChooseDestination.class, order(merchant, latitude, longitude));
    }

    private Intent order(int merchant, double latitude, double longitude) {
        // The detail extra is pipe-separated: a leading total segment (43000 = 25000 + 18000),
        // then one id:quantity:name:price segment per dish, ending in a trailing pipe.
        return new Intent(app, ChooseDestination.class).putExtra("tipe_layanan", 4)
                .putExtra("id_merchant", merchant).putExtra("from_address", "Jl. Gajah Mada 12, Denpasar")
                .putExtra("from_latitude", latitude).putExtra("from_longitude", longitude)
                .putExtra("detail", "43000:0:0:0|5001:1:Nasi Campur Bali:25000|5002:1:Nasi Goreng:18000|");
    }

    /** The order table; the destination's delivery fare added to the food; a nearby driver chosen; the order placed. */
    @Test
    public void ordersADelivery() {
        ChooseDestination screen = destination(101, -8.6555, 115.2145);
        // The order table is loaded into the WebView as HTML data, so the assertions search the
        // raw markup rather than view text; prices carry dot thousands separators.
        String table = shadowOf((WebView) screen.findViewById(R.id.WVKonten)).getLastLoadDataWithBaseURL().data;
        assertTrue(table, table.contains("<td>Nasi Campur Bali</td><td align='right'  valign='top' style='white-space: nowrap'>25.000</td>"));
        assertTrue(table, table.contains("<b>Rp. 43.000</b>"));
        pick(screen, R.id.ETTo, SANUR_LAT, SANUR_LNG);
        assertEquals("6 Km", text(screen, R.id.TVDistance));
        assertEquals("Rp. 13.000", text(screen, R.id.TVCost)); // 7.000 for 3 km, then 3 km at 2.000
        // The price is the food total plus the delivery fare: 43.000 + 13.000 = 56.000.
        assertEquals("Rp. 56.000", text(screen, R.id.TVPrice));
        screen.findViewById(R.id.ETOpsiDriver).performClick();
        // Item 1 of the driver-option dialog opens ChooseDriver, which follow then builds so its
        // list can be used.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ChooseDriver chooser = follow(screen, ChooseDriver.class);
        ListView drivers = chooser.findViewById(R.id.LIDriver);
        shadowOf(drivers).populateItems();
        shadowOf(drivers).performItemClick(0);
        // Robolectric does not route activity results between activities, so the chooser's result
        // is handed back to the screen by hand, with the chooser's own intent as the request.
        shadowOf(screen).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Made Wirawan", text(screen, R.id.ETOpsiDriver));
        screen.findViewById(R.id.BTNext).performClick();
        // Placing the order goes through the fake server, so queued work must run before the next
        // started activity is read.
        idle();
        Intent saved = shadowOf(screen).getNextStartedActivity();
        assertEquals(server.latestOrder(), saved.getStringExtra("id_transaksi"));
        assertEquals("4", saved.getStringExtra("tipe_layanan"));
        // The chosen driver's token is passed on in arr_driver.
        assertEquals("drv-token-1", saved.getStringExtra("arr_driver"));
    }

    /** A destination chosen while the fares are still on their way: the fares, once come, price the delivery. */
    @Test
    public void pricesADestinationChosenBeforeTheFares() {
        shadowOf(signIn()).clearNextStartedActivities();
        // hold() keeps queued work back in a list, so the destination can be answered before the
        // fares arrive; release runs that work afterward.
        List<Runnable> late = hold();
        ChooseDestination screen = open(ChooseDestination.class, order(101, -8.6555, 115.2145));
        answer(screen, R.id.ETTo, "Pantai Sanur", SANUR_LAT, SANUR_LNG);
        release(late);
        assertEquals("6 Km", text(screen, R.id.TVDistance));
        assertEquals("Rp. 56.000", text(screen, R.id.TVPrice));
    }

    /** Opened without an item list, the delivery fare alone is the price, and the next step shows. */
    @Test
    public void pricesADeliveryWithoutItems() {
        shadowOf(signIn()).clearNextStartedActivities();
        Intent intent = order(101, -8.6555, 115.2145);
        // Without detail there is no food total, so the price shown equals the delivery fare
        // alone.
        intent.removeExtra("detail");
        ChooseDestination screen = open(ChooseDestination.class, intent);
        pick(screen, R.id.ETTo, SANUR_LAT, SANUR_LNG);
        assertEquals("Rp. 13.000", text(screen, R.id.TVPrice));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.RLNext).getVisibility());
    }

    /** No order without a destination; a closed merchant's refusal (res_code 6) is shown. */
    @Test
    public void refusesAnIncompleteOrClosedOrder() {
        ChooseDestination screen = destination(103, -8.675, 115.205);
        screen.findViewById(R.id.BTNext).performClick();
        // The first click has no destination yet and is refused on the spot with a toast, before
        // any server call.
        assertEquals(screen.getString(R.string.ChooseDestinationFormEmpty), ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.ETTo, SANUR_LAT, SANUR_LNG);
        screen.findViewById(R.id.BTNext).performClick();
        idle();
        // Merchant 103 is refused by the fake server as closed; its message is shown and no next
        // screen starts.
        assertEquals("Bakso Pak Kumis sedang tutup", message());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A priced delivery whose new destination cannot be measured (the network is down) is not ordered at the old fare. */
    @Test
    public void refusesADeliveryWhoseDistanceFailed() {
        ChooseDestination screen = destination(101, -8.6555, 115.2145);
        pick(screen, R.id.ETTo, SANUR_LAT, SANUR_LNG);
        // The server is down only while the second destination is answered, so its distance
        // request fails. The later click must fall back to the empty-form toast rather than reuse
        // the earlier 13.000 fare, and no order is recorded.
        server.down = true;
        answer(screen, R.id.ETTo, "Pasar Badung", -8.6553, 115.2126);
        server.down = false;
        screen.findViewById(R.id.BTNext).performClick();
        idle();
        assertEquals(screen.getString(R.string.ChooseDestinationFormEmpty), ShadowToast.getTextOfLatestToast());
        assertNull(server.latestOrder());
    }

    /** With English chosen in the app on a phone set to Indonesian, the screen's own labels are in English. */
    @Test
    @Config(qualifiers = "in")
    public void labelsFollowTheChosenLanguage() {
        shadowOf(signIn()).clearNextStartedActivities();
        // The language chosen in the app overrides the "in" device qualifier for this screen's
        // resources.
        chooseEnglish(app);
        ChooseDestination screen = open(ChooseDestination.class, order(101, -8.6555, 115.2145));
        assertEquals("Destination", ((TextView) screen.findViewById(R.id.ETTo)).getHint().toString());
    }
}
