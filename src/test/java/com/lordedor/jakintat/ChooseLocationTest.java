/*
 * Robolectric tests for ChooseLocation, the map picker. The camera is moved in code, and the
 * marker click turns the map's point into an address, returned with its latitude and longitude.
 * Search by name shows only when the caller asks for it and both the local daily counter and the
 * position allow it. The static pick helper and the Sanur coordinates are package-visible, so
 * other test classes can use them to fill a place field on their own screens.
 */
package com.lordedor.jakintat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import app.listeners.DatabaseHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Issue 8, job 3: a place picked on the map (or found by name) and returned as an address. */
public class ChooseLocationTest extends AppTest {

    /**
     * A point in Sanur, 6 km from merchant 101's pickup in ChooseDestinationTest.
     */
    static final double SANUR_LAT = -8.678, SANUR_LNG = 115.263;

    /** The user clicks the caller's place field, drags the map to the point, confirms the pin; the caller gets the place. */
    static void pick(Activity caller, int field, double latitude, double longitude) {
        // Clicking the field starts ChooseLocation; follow builds that started activity so the
        // test can move its map.
        caller.findViewById(field).performClick();
        ChooseLocation picker = follow(caller, ChooseLocation.class);
        picker.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
        // Idle lets the camera move and any address lookup finish before the pin is confirmed.
        idle();
        picker.findViewById(R.id.IVMarker).performClick();
        idle();
        // The picker's result is handed to the caller by hand, since Robolectric does not route
        // results; the last idle lets the caller's follow-up requests, such as the distance,
        // complete.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** As ServiceRide opens it for the pickup. */
    private ChooseLocation open(Intent extras) {
        signIn();
        // The test's extras are merged in last, so they can add to or override mode, curlat and
        // curlng.
        return open(ChooseLocation.class, new Intent(app, ChooseLocation.class).putExtra("mode", 1)
                .putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE).putExtras(extras));
    }

    /** The pin's point comes back as its cleaned address; the button brings the map back to my position first. */
    @Test
    public void returnsThePinnedPlace() {
        ChooseLocation picker = open(new Intent());
        picker.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(SANUR_LAT, SANUR_LNG), 16));
        // The camera is moved away first, so getting back the current position proves the button
        // moved the map back.
        picker.findViewById(R.id.IBGotoCurloc).performClick();
        idle();
        picker.findViewById(R.id.IVMarker).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent place = shadowOf(picker).getResultIntent();
        // The expected text, double space included, is what the screen makes of the fake
        // geocoder's answer for this point.
        assertEquals("Lapangan Puputan Badung,  Dangin Puri", place.getStringExtra("address"));
        assertEquals(LATITUDE, place.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(LONGITUDE, place.getDoubleExtra("longitude", 0), 1e-9);
    }

    /** The header's back button returns nothing. */
    @Test
    public void backReturnsNothing() {
        ChooseLocation picker = open(new Intent());
        picker.findViewById(R.id.inc_header).findViewById(R.id.BTBack).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // A canceled picker still sets a result intent, but one with no extras.
        assertNull(shadowOf(picker).getResultIntent().getExtras());
        assertTrue(picker.isFinishing());
    }

    /** Where the caller enables it, a typed name finds the place, and the map moves there for the pin. */
    @Test
    public void findsAPlaceByName() {
        // ShowAutoComplete set to 1 asks for the search bar.
        ChooseLocation picker = open(new Intent().putExtra("ShowAutoComplete", 1));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.RLSearch).getVisibility());
        AutoCompleteTextView search = picker.findViewById(R.id.ETSearchMaps);
        search.requestFocus();
        search.setText("Sanur");
        idle();
        // The drop-down is shown by hand; tapping its first suggestion moves the map to that place
        // before the pin is confirmed.
        search.showDropDown();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        shadowOf(suggestions).populateItems();
        shadowOf(suggestions).performItemClick(0);
        idle();
        picker.findViewById(R.id.IVMarker).performClick();
        idle();
        assertEquals("Dekat Pantai Sanur,  Sanur", shadowOf(picker).getResultIntent().getStringExtra("address"));
    }

    /** With English chosen in the app on a phone set to Indonesian, the screen's own labels are in English. */
    @Test
    @Config(qualifiers = "in")
    public void labelsFollowTheChosenLanguage() {
        signIn();
        DatabaseHelper db = new DatabaseHelper(app);
        // Language "2" in the store makes the screen use its English labels, as the asserted hint
        // shows.
        db.setLanguage("2");
        db.close();
        ChooseLocation picker = open(ChooseLocation.class, new Intent(app, ChooseLocation.class).putExtra("mode", 2)
                .putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE).putExtra("ShowAutoComplete", 1));
        assertEquals("Search a place", ((AutoCompleteTextView) picker.findViewById(R.id.ETSearchMaps)).getHint().toString());
    }

    /** No search after 20 opens in a day, nor outside Indonesia. */
    @Test
    public void limitsTheSearch() {
        signIn();
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDatabase();
        // Setting today's day of month with a count of 20 uses up the day's searches, so the next
        // open hides the search bar.
        db.updateCounters(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 20);
        db.close();
        ChooseLocation tired = open(ChooseLocation.class, new Intent(app, ChooseLocation.class).putExtra("mode", 2)
                .putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE).putExtra("ShowAutoComplete", 1));
        assertEquals(View.GONE, tired.findViewById(R.id.RLSearch).getVisibility());
        db.openDatabase();
        // A count of 0 lifts the daily limit, so the hidden bar for the coordinates outside
        // Indonesia comes from the position check alone.
        db.updateCounters(1, 0);
        db.close();
        ChooseLocation abroad = open(ChooseLocation.class, new Intent(app, ChooseLocation.class).putExtra("mode", 2)
                .putExtra("curlat", -33.8688).putExtra("curlng", 151.2093).putExtra("ShowAutoComplete", 1));
        assertEquals(View.GONE, abroad.findViewById(R.id.RLSearch).getVisibility());
    }
}
