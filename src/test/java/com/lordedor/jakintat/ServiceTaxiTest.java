/*
 * Drives the taxi order screen, ServiceTaxi, in the same way as the courier tests, but through its
 * own controls and prices. pick goes through the real place picker, so the field text comes from
 * the picker's address lookup. answer hands the screen a place directly, with the name given. fix
 * feeds a GPS position. The tests check the car fare, that the order reaches the car drivers'
 * tokens under service type "2", the refusal after a failed distance, the scanned-driver option
 * and the language.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.ChooseLocationTest.SANUR_LAT;
import static com.lordedor.jakintat.ChooseLocationTest.SANUR_LNG;
import static com.lordedor.jakintat.ChooseLocationTest.pick;
import static com.lordedor.jakintat.ServiceRideTest.answer;
import static com.lordedor.jakintat.ServiceRideTest.chooseEnglish;
import static com.lordedor.jakintat.ServiceRideTest.fix;
import static com.lordedor.jakintat.ServiceRideTest.hold;
import static com.lordedor.jakintat.ServiceRideTest.release;
import static com.lordedor.jakintat.ServiceRideTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, job 2: a taxi (car) ordered on ServiceTaxi, through its own controls. */
public class ServiceTaxiTest extends AppTest {

    /** As Home's service grid opens it. */
    private ServiceTaxi taxi() {
        // signIn's result is shadowed and cleared, so later next-activity checks see only what
        // ServiceTaxi starts.
        shadowOf(signIn()).clearNextStartedActivities();
        return open(ServiceTaxi.class, new Intent(app, ServiceTaxi.class).putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE));
    }

    /** Pickup and destination picked on the map; the car fare; the order goes to the nearby cars. */
    @Test
    public void ordersATaxi() {
        ServiceTaxi taxi = taxi();
        pick(taxi, R.id.ETFrom, LATITUDE, LONGITUDE);
        // The text from the picker joins place and area with a comma and two spaces, and the
        // assertion depends on that spacing.
        assertEquals("Lapangan Puputan Badung,  Dangin Puri", text(taxi, R.id.ETFrom));
        pick(taxi, R.id.ETTo, SANUR_LAT, SANUR_LNG);
        assertEquals("6 Km", text(taxi, R.id.TVDistance));
        assertEquals("Rp. 27.000", text(taxi, R.id.TVPrice)); // 15.000 for 3 km, then 3 km at 4.000
        taxi.findViewById(R.id.BTNext).performClick();
        idle();
        Intent saved = shadowOf(taxi).getNextStartedActivity();
        assertEquals(server.latestOrder(), saved.getStringExtra("id_transaksi"));
        // The service type here is "2", against "3" for the courier order.
        assertEquals("2", saved.getStringExtra("tipe_layanan"));
        // The order goes to the two car drivers' tokens, not the courier set.
        assertEquals("drv-token-4,drv-token-5", saved.getStringExtra("arr_driver"));
    }

    /** Both places picked while the car prices are still on their way: the prices, once come, price the trip. */
    @Test
    public void pricesPlacesPickedBeforeThePrices() {
        shadowOf(signIn()).clearNextStartedActivities();
        // The price responses are held back until release, so the trip must be priced once they
        // arrive.
        List<Runnable> late = hold();
        ServiceTaxi taxi = open(ServiceTaxi.class, new Intent(app, ServiceTaxi.class).putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE));
        answer(taxi, R.id.ETFrom, "Lapangan Puputan Badung", LATITUDE, LONGITUDE);
        answer(taxi, R.id.ETTo, "Pantai Sanur", SANUR_LAT, SANUR_LNG);
        release(late);
        assertEquals("6 Km", text(taxi, R.id.TVDistance));
        assertEquals("Rp. 27.000", text(taxi, R.id.TVPrice));
    }

    /** A priced trip whose new destination cannot be measured (the network is down) is not ordered at the old price. */
    @Test
    public void refusesATripWhoseDistanceFailed() {
        ServiceTaxi taxi = taxi();
        pick(taxi, R.id.ETFrom, LATITUDE, LONGITUDE);
        pick(taxi, R.id.ETTo, SANUR_LAT, SANUR_LNG);
        server.down = true;
        // answer is used while the server is down, so the new destination's distance fails and the
        // earlier 6 Km price must not stand.
        answer(taxi, R.id.ETTo, "Pasar Badung", -8.6553, 115.2126);
        server.down = false;
        taxi.findViewById(R.id.BTNext).performClick();
        idle();
        // The taxi screen refuses with its own ServiceRideFormEmpty message.
        assertEquals(taxi.getString(R.string.ServiceRideFormEmpty), ShadowToast.getTextOfLatestToast());
        assertNull(server.latestOrder());
    }

    /** The first GPS fix fills the pickup; the header's back button goes to Home. */
    @Test
    public void firstFixFillsThePickupAndBackGoesHome() {
        ServiceTaxi taxi = taxi();
        // The first fix alone fills the pickup with the address for that position, with no pick
        // needed.
        fix(app, SANUR_LAT, SANUR_LNG);
        assertEquals("Pantai Sanur,  Sanur", text(taxi, R.id.ETFrom));
        // BTBack sits inside the included header, so it is found through inc_header.
        taxi.findViewById(R.id.inc_header).findViewById(R.id.BTBack).performClick();
        assertEquals(Home.class.getName(), shadowOf(taxi).getNextStartedActivity().getComponent().getClassName());
    }

    /** The driver option "scan the QR code": the car driver scanned is the one the order goes to. */
    @Test
    public void ordersTheScannedDriver() {
        ServiceTaxi taxi = taxi();
        fix(app, LATITUDE, LONGITUDE);
        pick(taxi, R.id.ETTo, SANUR_LAT, SANUR_LNG);
        taxi.findViewById(R.id.ETOpsiDriver).performClick();
        // Item 4 of the driver option dialog is the QR scan. follow opens the ChooseDriver it
        // started, and show feeds it the code "DRV-4".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ChooseDriver scanner = follow(taxi, ChooseDriver.class);
        ChooseDriverTest.show(scanner, "DRV-4");
        // Passes the scanner's own result code and intent back to the taxi screen, as the system
        // would.
        shadowOf(taxi).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("Nyoman Putra", text(taxi, R.id.ETOpsiDriver));
        taxi.findViewById(R.id.BTNext).performClick();
        idle();
        // Only the scanned driver's token is sent.
        assertEquals("drv-token-4", shadowOf(taxi).getNextStartedActivity().getStringExtra("arr_driver"));
    }

    /** With English chosen in the app on a phone set to Indonesian, the screen's own labels are in English. */
    @Test
    @Config(qualifiers = "in")
    public void labelsFollowTheChosenLanguage() {
        shadowOf(signIn()).clearNextStartedActivities();
        chooseEnglish(app);
        ServiceTaxi taxi = open(ServiceTaxi.class, new Intent(app, ServiceTaxi.class).putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE));
        assertEquals("Destination", ((TextView) taxi.findViewById(R.id.ETTo)).getHint().toString());
    }
}
