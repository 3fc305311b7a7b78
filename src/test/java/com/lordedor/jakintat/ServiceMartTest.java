/*
 * Checks the shop home the way ServiceFoodTest checks the food home, using its static helpers for
 * category clicks, search, the suggest dialog and promo taps. The shop is cell 4 of Home's grid,
 * its intents carry service type 5, and its cached promo answer is kept under key "1005". mart()
 * signs in and opens the screen with first_start 1, so each test starts from a server load.
 * server.reset() removes the session for the sign-out test.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.ChooseMenuTest.text;
import static com.lordedor.jakintat.ServiceFoodTest.assertMerchants;
import static com.lordedor.jakintat.ServiceFoodTest.assertSearch;
import static com.lordedor.jakintat.ServiceFoodTest.fromHome;
import static com.lordedor.jakintat.ServiceFoodTest.suggest;
import static com.lordedor.jakintat.ServiceFoodTest.tapPromo;
import static com.lordedor.jakintat.ServiceRideTest.hold;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import app.listeners.DatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 10, job 2: the shop home (ServiceMart), opened from Home's service grid. */
public class ServiceMartTest extends AppTest {

    /** The fixed and the server's shop categories open their merchants; the shop promos slide and open their merchant's menu. */
    @Test
    public void showsCategoriesAndPromos() {
        // Cell 4 of Home's grid is the shop.
        ServiceMart mart = fromHome(follow(signIn(), Home.class), 4, ServiceMart.class);
        GridView custom = mart.findViewById(R.id.GRCustomCategory);
        assertEquals(2, custom.getChildCount());
        assertEquals("Sembako", text(custom.getChildAt(0), R.id.TVNamaMenu));
        // Fixed cell 0 opens category 1, and the server's second category opens category 22.
        assertMerchants(mart, (GridView) mart.findViewById(R.id.GRMainCategory), 0, 1);
        assertMerchants(mart, custom, 1, 22);
        ViewPager pager = mart.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // After 3 seconds the pager has moved to the second promo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        tapPromo(mart, 1);
        // In this data, tapping the second promo starts no activity.
        assertNull(shadowOf(mart).getNextStartedActivity());
        tapPromo(mart, 0);
        // The first promo opens ChooseMenu, followed here into a running screen so that its texts
        // can be read.
        ChooseMenu menu = follow(mart, ChooseMenu.class);
        assertEquals("Toko Sembako Sari", text(menu, R.id.TVNamaMerchant));
        // For the shop, the menu screen labels its items as products.
        assertEquals(app.getString(R.string.ChooseMenuItemTypeProduct), text(menu, R.id.TVMenu));
    }

    /** The fresh promo list, longer than the cached one, can be slid through while its images load, then shows in full. */
    @Test
    public void aFreshPromoListOfAnotherLengthKeepsThePagerWorking() throws Exception {
        mart().finish();
        DatabaseHelper database = new DatabaseHelper(app);
        database.openDatabase();
        // The cached promo answer is cut from two promos to one, so the fresh server list is
        // longer.
        JSONObject cached = new JSONObject(database.getValue("1005"));
        cached.getJSONArray("data_form_promo").remove(1);
        database.updateEntry("1005", cached.toString());
        database.close();
        // Requests started from here on are queued rather than run.
        List<Runnable> tasks = hold();
        ServiceMart mart = open(ServiceMart.class, intent());
        // A copy is looped over because running a task can queue more tasks, which are appended to
        // the live list.
        for (Runnable task : new ArrayList<>(tasks)) {
            task.run();
            idle();
        }
        ViewPager pager = mart.findViewById(R.id.pager);
        // setCurrentItem clamps to the adapter's last page, so page 1 is reachable only if the
        // pager already holds the fresh list.
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        // The last queued task completes the image loading.
        tasks.get(tasks.size() - 1).run();
        idle();
        assertEquals(2, pager.getAdapter().getCount());
    }

    /** Search by button or keyboard, the icon following the length; the suggest dialog's registration page. */
    @Test
    public void searchesAndSuggests() {
        ServiceMart mart = mart();
        EditText field = mart.findViewById(R.id.ETSearch);
        ImageButton button = mart.findViewById(R.id.IBDoSearch);
        field.setText("sabun");
        // Five letters turn the icon blue.
        assertEquals(R.drawable.ic_et_search_blue, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertSearch(mart, "sabun");
        // The field is cleared after the search, which turns the icon back to grey.
        assertEquals(R.drawable.ic_et_search, shadowOf(button.getDrawable()).getCreatedFromResId());
        field.setText("beras");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertSearch(mart, "beras");
        // Option 0 sends an SMS here, because no WhatsApp package is installed in this test.
        assertEquals("+6280000000000", suggest(mart, 0).getStringExtra("address"));
        assertEquals("https://www.merchant-portal.example/home.html#daftar", suggest(mart, 1).getDataString());
    }

    /** The server's answer that the session ended signs the user out. */
    @Test
    public void anEndedSessionSignsOut() {
        signIn();
        shadowOf(app).clearNextStartedActivities();
        // The server forgets the session before the screen asks it.
        server.reset();
        ServiceMart mart = open(ServiceMart.class, intent());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Main.class.getName(), shadowOf(mart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mart.isFinishing());
    }

    /** A GPS fix is kept for the other screens; Back goes to Home. */
    @Test
    public void keepsThePositionAndGoesBackHome() {
        ServiceMart mart = mart();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-8.67);
        fix.setLongitude(115.23);
        fix.setAccuracy(10);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        DatabaseHelper database = new DatabaseHelper(app);
        database.openDatabase();
        // -8.67 is stored in millionths as "-8670000".
        assertEquals("-8670000", database.getSettings()[3]);
        database.close();
        mart.findViewById(R.id.BTBack).performClick();
        assertEquals(Home.class.getName(), shadowOf(mart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mart.isFinishing());
    }

    private ServiceMart mart() {
        signIn();
        shadowOf(app).clearNextStartedActivities();
        return open(ServiceMart.class, intent());
    }

    private Intent intent() {
        // first_start is always 1, so every mart() opens with a server load.
        return new Intent(app, ServiceMart.class).putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE).putExtra("first_start", 1);
    }
}
