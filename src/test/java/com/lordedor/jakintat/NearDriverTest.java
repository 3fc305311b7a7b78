/*
 * Signs in, follows to Home and opens NearDriver from it, then reads the map's markers as
 * "latitude,longitude" strings. It counts them, moves one driver on the test server, refreshes
 * through the header button and checks the new position appears. Finally it checks that the
 * header's back button returns to Home.
 */
package com.lordedor.jakintat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Issue 8, job 5: the drivers around the user on a map. */
public class NearDriverTest extends AppTest {

    /** Opened from Home's menu at Home's saved position: a marker per active driver around; refresh shows where they are now. */
    @Test
    public void showsTheDriversAround() {
        Home home = follow(signIn(), Home.class);
        NearDriver screen = open(NearDriver.class, new Intent(home, NearDriver.class));
        // Clears the activities started while opening, so the back assertion at the end reads only
        // the one BTBack starts.
        shadowOf(screen).clearNextStartedActivities();
        // Five markers, one for each active driver the test server reports around Home's saved
        // position.
        assertEquals(5, positions(screen.mMap).size());
        server.moveDriver("1", -8.70, 115.26);
        // The refresh button sits inside the included header view; idle lets the refetch finish
        // and redraw the markers.
        screen.findViewById(R.id.inc_header).findViewById(R.id.BTRefresh).performClick();
        idle();
        assertEquals(5, positions(screen.mMap).size());
        // -8.70 prints as "-8.7" under Java's double-to-string rule, which is why the moved marker
        // is looked up as "-8.7,115.26".
        assertTrue(positions(screen.mMap).toString(), positions(screen.mMap).contains("-8.7,115.26"));
        screen.findViewById(R.id.inc_header).findViewById(R.id.BTBack).performClick();
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Turns each marker into "latitude,longitude" in map order, so positions can be counted and
     * searched with plain string matching.
     */
    private static List<String> positions(GoogleMap map) {
        List<String> positions = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            positions.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        return positions;
    }
}
