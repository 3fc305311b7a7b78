/*
 * Tests Home after a real sign-in: the service grid, the header and sliding-menu entries, the
 * promotion pager and its timer, the first-start dialogs, the emergency call permission path, and
 * the stored position. home() reaches Home through follow, so it starts from the intent SignIn
 * launches; later states reopen it with a plain intent. The main looper is advanced with idle or
 * idleFor so animations, the promo timer and background loads finish before views are read. The
 * last two tests check that a grid and a list placed inside scroll views lay out every row.
 */
package com.lordedor.jakintat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.listeners.DatabaseHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home.slidingMenu is static, so these tests read the menu of whichever Home was created last.
 */
public class HomeTest extends AppTest {

    /** Signs in and opens Home as SignIn starts it (first start). */
    private Home home() {
        return follow(signIn(), Home.class);
    }

    private static Intent started(Home home) {
        return shadowOf(home).getNextStartedActivity();
    }

    /** Taps a child of the sliding menu as the user does, after opening the menu. */
    private static void tapMenu(Home home, int flatPosition) {
        // Opens the menu and lets it settle before clicking. flatPosition counts groups and
        // children in the expanded list.
        home.findViewById(R.id.BTMenu).performClick();
        idle();
        ExpandableListView list = home.findViewById(R.id.slidingmenu_view);
        list.performItemClick(list.getChildAt(flatPosition), flatPosition, list.getItemIdAtPosition(flatPosition));
        idle();
    }

    @Test
    public void serviceGridAndHeaderOpenTheirScreens() {
        Home home = home();
        GridView grid = home.findViewById(R.id.GRMenu);
        // Six services are shown. Position 3 opens ServiceFood with the current position, and Home
        // finishes itself.
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Intent food = started(home);
        assertEquals(ServiceFood.class.getName(), food.getComponent().getClassName());
        // ServiceFood receives the position in degrees, compared within 1e-6.
        assertEquals(LATITUDE, food.getDoubleExtra("curlat", 0), 1e-6);
        assertEquals(LONGITUDE, food.getDoubleExtra("curlng", 0), 1e-6);
        assertTrue(home.isFinishing());

        // The first Home has finished, so a new one is opened to try the header button.
        home = open(Home.class, new Intent(app, Home.class));
        home.findViewById(R.id.BTHistory).performClick();
        assertEquals(History.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void slidingMenuOpensEntriesAndBackClosesItFirst() {
        Home home = home();
        tapMenu(home, 4);
        assertEquals(Promotion.class.getName(), started(home).getComponent().getClassName());
        // Choosing an entry also closes the menu.
        assertFalse(Home.slidingMenu.isMenuShowing());

        home = open(Home.class, new Intent(app, Home.class));
        View overlay = home.findViewById(R.id.IVBlackTrans);
        home.findViewById(R.id.BTMenu).performClick();
        // The menu slides in over time, so a second of looper time runs before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Home.slidingMenu.isMenuShowing());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The first Back only closes the menu and hides the dark overlay; Home keeps running.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(Home.slidingMenu.isMenuShowing());
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(home.isFinishing());

        // With the menu closed, Back asks whether to leave the app, and confirming finishes Home.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.HomeDialogCloseApp), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void promosSlideEvery3sAndOpenTheirMerchant() {
        Home home = home();
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The loading image is gone once the three promos have loaded.
        assertEquals(View.GONE, home.findViewById(R.id.IVLoadingPromo).getVisibility());
        assertEquals(0, pager.getCurrentItem());
        // Three seconds of looper time move the pager on by exactly one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());

        // instantiateItem hands back the fragment for page 1, whose image is tied to merchant 101.
        // Tapping it opens that merchant's menu and finishes Home.
        Fragment slide = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        slide.getView().findViewById(R.id.imageView).performClick();
        Intent menu = started(home);
        assertEquals(ChooseMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(101, menu.getIntExtra("id_merchant", 0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void promoSlideWithoutMerchantDoesNothing() {
        Home home = home();
        ViewPager pager = home.findViewById(R.id.pager);
        ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.imageView).performClick();
        assertEquals(null, started(home));
        assertFalse(home.isFinishing());
    }

    @Test
    public void firstStartShowsPromoAndUpdateDialogs() {
        // The server reports version 41, which makes Home ask for an update. The promo dialog is
        // picked out of the shown dialogs by its IVPromo view.
        server.latestVersion = 41;
        Home home = home();
        Dialog promo = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.IVPromo) != null) promo = d;
        }
        // The promo dialog closes through its own back button before the update dialog is checked.
        assertTrue(promo.isShowing());
        promo.findViewById(R.id.BTBack).performClick();
        assertFalse(promo.isShowing());

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.DialogAppNeedUpdate), shadowOf(update).getMessage().toString());
        // Accepting opens the app's store page.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.lordedor.jakintat", started(home).getDataString());
    }

    @Test
    public void slowModeShowsTheServerMessageInsteadOfPromos() throws Exception {
        // Connection mode 1 is written before sign-in. Home then shows the server message in a
        // dialog and never sets a pager adapter.
        server.message = "Layanan padat hari ini";
        DatabaseHelper db = new DatabaseHelper(app);
        db.createDatabase();
        db.openDatabase();
        db.setConnectionMode("1");
        db.close();
        Home home = home();
        assertEquals("Layanan padat hari ini", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, ((ViewPager) home.findViewById(R.id.pager)).getAdapter());
    }

    @Test
    public void emergencyCallAsksForThePhonePermissionFirst() {
        Home home = home();
        // With the permission denied, the second option requests it with request code 3 instead of
        // calling.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        tapMenu(home, 7);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, options.getListView().getCount());
        shadowOf(options).clickOnItem(1);
        assertEquals(3, shadowOf(home).getLastRequestedPermission().requestCode);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(home).getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Delivering the grant by hand for request code 3 makes Home start the call.
        home.onRequestPermissionsResult(3, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = started(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:118", call.getDataString());
    }

    @Test
    public void contactOptionsSendAnEmail() {
        Home home = home();
        tapMenu(home, 5);
        // Option 3 of the contact list builds an e-mail intent wrapped in a chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Intent chooser = started(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void lastKnownPositionIsSavedForTheOtherScreens() {
        SignIn signIn = signIn();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every provider gets the same fix, so the result holds whichever provider Home asks
        // first.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location kuta = new Location(provider);
            kuta.setLatitude(-8.7184);
            kuta.setLongitude(115.1686);
            shadowOf(locations).setLastKnownLocation(provider, kuta);
        }
        Home home = follow(signIn, Home.class);
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDatabase();
        String[] settings = db.getSettings();
        db.close();
        // Positions are stored as strings of degrees times one million: -8.7184 becomes -8718400
        // at index 3, and the longitude goes to index 4. Home keeps the double itself.
        assertEquals("-8718400", settings[3]);
        assertEquals("115168600", settings[4]);
        assertEquals(-8.7184, home.latitude, 1e-9);
    }

    /** Five cached food categories in four columns: both rows are laid out inside ServiceFood's scroll view. */
    @Test
    public void helperGridViewShowsEveryCategoryRowInsideItsScrollView() {
        signIn();
        StringBuilder categories = new StringBuilder();
        // Builds five entries, ids 11 to 15, with a comma before every entry but the first.
        for (int id = 11; id <= 15; id++) {
            categories.append(id == 11 ? "" : ",").append("{\"id_category_merchant\":\"").append(id).append("\",\"name\":\"K").append(id).append("\"}");
        }
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDatabase();
        // Entry 2004 receives the category JSON that ServiceFood reads from the cache.
        db.updateEntry("2004", "{\"data_category\":[" + categories + "]}");
        db.close();
        ServiceFood food = open(ServiceFood.class, new Intent(app, ServiceFood.class).putExtra("first_start", 0));
        GridView cells = food.findViewById(R.id.GRCustomCategory);
        assertEquals(5, cells.getAdapter().getCount());
        // A child count equal to the adapter count means both rows, four cells and one, were laid
        // out rather than only the first.
        assertEquals(5, cells.getChildCount());
    }

    @Test
    public void helperListViewShowsEveryMenuRowInsideItsScrollView() {
        Intent intent = new Intent(app, ChooseMenu.class);
        intent.putExtra("sumber_activity", 1);
        intent.putExtra("id_merchant", 101);
        intent.putExtra("tipe_layanan", 4);
        signIn();
        ChooseMenu menu = open(ChooseMenu.class, intent);
        ListView rows = menu.findViewById(R.id.LIMenu);
        assertEquals(3, rows.getAdapter().getCount());
        // Likewise, all three menu rows of merchant 101 must be laid out inside the scroll view.
        assertEquals(3, rows.getChildCount());
    }
}
