/*
 * Covers the food home screen, opened with the extras Home's grid gives it: the category grids,
 * cached server categories, the promo pager, text search, the suggest dialog, GPS storage and the
 * back button. Several static helpers here are reused by ServiceMartTest; they tell the two homes
 * apart by checking for ServiceMart, expecting service type 5 for it and 4 otherwise. With
 * first_start 1 the screen asks the server, and with 0 it shows the cached categories.
 * server.reset() makes the server forget the session, which the screen turns into a sign-out.
 * settings() and value() read the app's database through a helper that is opened and closed on
 * each call.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.ChooseMenuTest.text;
import static com.lordedor.jakintat.ServiceRideTest.hold;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.listeners.DatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10, job 1: the food home (ServiceFood), opened from Home's service grid. */
public class ServiceFoodTest extends AppTest {

    /** The fixed categories and the server's, with icons; each opens its merchants; the server's are cached. */
    @Test
    public void showsTheCategoriesAndOpensTheirMerchants() {
        // Cell 3 of Home's service grid is the food service.
        ServiceFood food = fromHome(follow(signIn(), Home.class), 3, ServiceFood.class);
        GridView fixed = food.findViewById(R.id.GRMainCategory), custom = food.findViewById(R.id.GRCustomCategory);
        assertEquals(app.getString(R.string.Category2), text(fixed.getChildAt(1), R.id.TVNamaMenu));
        // Three categories come from the server; the third has its own icon image.
        assertEquals(3, custom.getChildCount());
        assertEquals("Bakso & Mie", text(custom.getChildAt(2), R.id.TVNamaMenu));
        assertNotNull(((ImageView) custom.getChildAt(2).findViewById(R.id.IVGambarMenu)).getDrawable());
        assertMerchants(food, fixed, 1, 2);
        // Server categories carry their own ids: cell 2 of the custom grid opens category 13.
        assertMerchants(food, custom, 2, 13);
        // The server's categories are cached under key "2004"; the next test relies on this entry.
        assertTrue(value("2004").contains("Bakso & Mie"));
    }

    /** Cached categories show on the next start without asking the server, so an ended session goes unnoticed there. */
    @Test
    public void cachedCategoriesShowWithoutTheServer() {
        // A first food() run fills the cache, and its screen is finished before the server forgets
        // the session.
        food().finish();
        server.reset();
        // first_start 0 makes the screen use the cached categories.
        ServiceFood food = open(ServiceFood.class, intent(0));
        assertEquals(3, ((GridView) food.findViewById(R.id.GRCustomCategory)).getChildCount());
        // No activity was started, so no sign-out happened even though the session is gone.
        assertNull(shadowOf(food).getNextStartedActivity());
    }

    /** The server's answer that the session ended signs the user out: its message, the session cleared, back to Main. */
    @Test
    public void anEndedSessionSignsOut() {
        signIn();
        shadowOf(app).clearNextStartedActivities();
        server.reset();
        // With first_start 1 the screen asks the server, which no longer knows the session.
        ServiceFood food = open(ServiceFood.class, intent(1));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Main.class.getName(), shadowOf(food).getNextStartedActivity().getComponent().getClassName());
        assertTrue(food.isFinishing());
        // Settings index 1 reads "0" once the user is signed out.
        assertEquals("0", settings()[1]);
    }

    /** The promos show in the pager once their images load, advance every 3 s, and a promo opens its merchant's menu. */
    @Test
    public void promosSlideAndOpenTheirMerchant() {
        ServiceFood food = food();
        ViewPager pager = food.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The loading image hides once the promo images have loaded.
        assertEquals(View.GONE, food.findViewById(R.id.IVLoadingPromo).getVisibility());
        // Each 3-second step advances the pager by one page. With two promos, the second step
        // wraps from page 1 back to page 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, pager.getCurrentItem());
        // tapPromo finds the page by its position argument, because the pager's pages are
        // fragments held by the fragment manager.
        tapPromo(food, 0);
        Intent menu = shadowOf(food).getNextStartedActivity();
        assertEquals(ChooseMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(101, menu.getIntExtra("id_merchant", 0));
        assertEquals(2, menu.getIntExtra("sumber_activity", 0));
        assertEquals(4, menu.getIntExtra("tipe_layanan", 0));
    }

    /** On a first start the fresh promo list, longer than the cached one, can be slid through while its images load, then shows in full. */
    @Test
    public void aFreshPromoListOfAnotherLengthKeepsThePagerWorking() throws Exception {
        food().finish();
        // The cached promo answer is cut from two promos to one, so the fresh list the server
        // sends differs in length.
        JSONObject cached = new JSONObject(value("1004"));
        cached.getJSONArray("data_form_promo").remove(1);
        DatabaseHelper database = new DatabaseHelper(app);
        database.openDatabase();
        database.updateEntry("1004", cached.toString());
        database.close();
        // From here on, request tasks are queued in tasks instead of running.
        List<Runnable> tasks = hold();
        ServiceFood food = open(ServiceFood.class, intent(1));
        // A copy is walked because running a task can start new requests, whose tasks the executor
        // appends to the live list during the loop.
        for (Runnable task : new ArrayList<>(tasks)) {
            task.run();
            idle();
        }
        ViewPager pager = food.findViewById(R.id.pager);
        // ViewPager clamps setCurrentItem to the adapter's last page. Reaching page 1 therefore
        // proves the pager already knows two pages while the images are still loading.
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        // The last queued task, started while the copied tasks ran, finishes the loading; after it
        // the pager shows both promos.
        tasks.get(tasks.size() - 1).run();
        idle();
        assertEquals(2, pager.getAdapter().getCount());
    }

    /** In slow connection mode the promo area shows its plain image and loads no promos. */
    @Test
    public void slowModeShowsThePlainImage() {
        DatabaseHelper database = new DatabaseHelper(app);
        database.createDatabase();
        database.openDatabase();
        // Mode "1" is the slow connection mode, written before food() opens the screen.
        database.setConnectionMode("1");
        database.close();
        ServiceFood food = food();
        // No adapter is set, so no promo list was loaded.
        assertNull(((ViewPager) food.findViewById(R.id.pager)).getAdapter());
        ImageView loading = food.findViewById(R.id.IVLoadingPromo);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(R.mipmap.bg_slow_connection, shadowOf(loading.getDrawable()).getCreatedFromResId());
    }

    /** The search icon lights up from 3 letters; the button or the keyboard's action opens the results and clears the field. */
    @Test
    public void searchesByText() {
        ServiceFood food = food();
        EditText field = food.findViewById(R.id.ETSearch);
        ImageButton button = food.findViewById(R.id.IBDoSearch);
        // Two letters keep the grey icon; from three letters on it turns blue.
        field.setText("ba");
        assertEquals(R.drawable.ic_et_search, shadowOf(button.getDrawable()).getCreatedFromResId());
        field.setText("bakso");
        assertEquals(R.drawable.ic_et_search_blue, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertSearch(food, "bakso");
        // The field is emptied once the search has started.
        assertEquals("", field.getText().toString());
        field.setText("kopi");
        // The keyboard's search action starts the same search as the button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertSearch(food, "kopi");
    }

    /** Suggesting a merchant: a message by SMS, or by WhatsApp where it is installed; or the registration page. */
    @Test
    public void suggestsAMerchant() {
        ServiceFood food = food();
        // Option 0 falls back to an SMS intent while WhatsApp is not installed.
        Intent sms = suggest(food, 0);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("+6280000000000", sms.getStringExtra("address"));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Once a package named com.whatsapp is installed, option 0 opens a WhatsApp link instead.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        assertEquals("https://api.whatsapp.com/send?phone=+6280000000000", suggest(food, 0).getDataString());
        // Option 1 opens the registration page whether or not WhatsApp is present.
        assertEquals("https://www.foodservice.example/home.html#daftar", suggest(food, 1).getDataString());
    }

    /** A GPS fix is kept for the other screens; Back goes to Home. */
    @Test
    public void keepsThePositionAndGoesBackHome() {
        ServiceFood food = food();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-8.66);
        fix.setLongitude(115.22);
        fix.setAccuracy(10);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // idle() lets the location listener's work finish before the settings are read.
        idle();
        // The position is stored in millionths as strings: -8.66 becomes "-8660000" and 115.22
        // becomes "115220000".
        assertEquals("-8660000", settings()[3]);
        assertEquals("115220000", settings()[4]);
        food.findViewById(R.id.BTBack).performClick();
        // Back starts Home and finishes this screen.
        assertEquals(Home.class.getName(), shadowOf(food).getNextStartedActivity().getComponent().getClassName());
        assertTrue(food.isFinishing());
    }

    private ServiceFood food() {
        signIn();
        // Clears the activities started during sign-in, so later checks see only what this screen
        // starts.
        shadowOf(app).clearNextStartedActivities();
        return open(ServiceFood.class, intent(1));
    }

    /** As Home's service grid builds it. */
    private Intent intent(int firstStart) {
        // LATITUDE and LONGITUDE come from AppTest; first_start 1 makes the screen load from the
        // server, and 0 from the cache.
        return new Intent(app, ServiceFood.class).putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE).putExtra("first_start", firstStart);
    }

    /** Taps the service in Home's grid and opens what it starts. */
    static <T extends android.app.Activity> T fromHome(Home home, int cell, Class<T> service) {
        GridView grid = home.findViewById(R.id.GRMenu);
        // The click passes the child view at the same index, so the cell must already be laid out.
        grid.performItemClick(grid.getChildAt(cell), cell, grid.getItemIdAtPosition(cell));
        return follow(home, service);
    }

    /**
     * Clicks a grid cell and checks the ChooseMerchant intent it starts: the category id, and
     * service type 5 for ServiceMart or 4 for any other screen.
     */
    static void assertMerchants(android.app.Activity screen, GridView grid, int cell, int category) {
        grid.performItemClick(grid.getChildAt(cell), cell, grid.getItemIdAtPosition(cell));
        Intent merchants = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseMerchant.class.getName(), merchants.getComponent().getClassName());
        assertEquals(category, merchants.getIntExtra("id_category", 0));
        assertEquals(screen instanceof ServiceMart ? 5 : 4, merchants.getIntExtra("tipe_layanan", 0));
    }

    /**
     * Reads the next started activity, which it removes from the shadow's queue, so each search
     * needs its own check. It expects the search results screen with the keyword and the home's
     * service type.
     */
    static void assertSearch(android.app.Activity screen, String keyword) {
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchMerchant.class.getName(), results.getComponent().getClassName());
        assertEquals(keyword, results.getStringExtra("kata_kunci"));
        assertEquals(screen instanceof ServiceMart ? 5 : 4, results.getIntExtra("tipe_layanan", 0));
    }

    /** Picks the option of the suggest dialog and returns what it started. */
    static Intent suggest(android.app.Activity screen, int option) {
        screen.findViewById(R.id.RLRekomendasi).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        // idle() runs any work the pick posts before the started intent is read.
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Clicks the image of the promo page whose "position" argument matches, searching the support
     * fragment manager's fragments rather than the pager's children.
     */
    static void tapPromo(FragmentActivity screen, int position) {
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("position") == position) page.getView().findViewById(R.id.imageView).performClick();
        }
    }

    /**
     * Opens a helper for one read and closes it. Index 1 is checked as the session flag, and
     * indexes 3 and 4 as the stored position.
     */
    String[] settings() {
        DatabaseHelper database = new DatabaseHelper(app);
        database.openDatabase();
        String[] settings = database.getSettings();
        database.close();
        return settings;
    }

    /**
     * Reads one cached entry by key, such as the server categories under "2004".
     */
    String value(String key) {
        DatabaseHelper database = new DatabaseHelper(app);
        database.openDatabase();
        String value = database.getValue(key);
        database.close();
        return value;
    }
}
