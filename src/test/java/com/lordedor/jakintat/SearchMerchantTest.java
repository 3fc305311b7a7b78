/*
 * Drives the search results screen through Robolectric. search() signs in and opens it with a
 * keyword and service type 4, the value ServiceFoodTest's helpers expect for the food home. Each
 * test then reads the merchant list, the menu list or a menu's detail dialog, taking row texts
 * through ChooseMenuTest.text and started activities from the screen's shadow after each click.
 * When a test needs a connection mode other than the default, it writes that mode to the database
 * before search() opens the screen.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.ChooseMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.listeners.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Issue 10, job 5: the search results (SearchMerchant), as the food home opens them. */
public class SearchMerchantTest extends AppTest {

    /** The merchants tab lists the merchants the keyword finds, nearest first, with photos; a row opens its menu. */
    @Test
    public void findsMerchantsAndOpensOne() {
        SearchMerchant screen = search("Jl.");
        ListView list = screen.findViewById(R.id.LIMerchant);
        assertEquals(View.VISIBLE, list.getVisibility());
        // "Jl." is expected to match four merchants; getCount counts adapter items, not laid-out
        // rows.
        assertEquals(4, list.getCount());
        assertEquals("Warung Nasi Bu Made", text(list.getChildAt(0), R.id.TVNamaMerchant));
        assertEquals("Kedai Kopi Renon", text(list.getChildAt(1), R.id.TVNamaMerchant));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.IVFotoMerchant)).getDrawable());
        // Clicks the second row. Its merchant, Kedai Kopi Renon, carries id 102, the same id the
        // menus test expects when a Kopi Bali row is tapped.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent menu = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(102, menu.getIntExtra("id_merchant", 0));
        // The service type given to the search screen is passed on to the menu screen.
        assertEquals(4, menu.getIntExtra("tipe_layanan", 0));
    }

    /** A row reused for a merchant whose photo has not arrived shows no photo, not the previous merchant's. */
    @Test
    public void aReusedRowShowsNoOtherMerchantsPhoto() {
        SearchMerchant screen = search("Jl.");
        ListView list = screen.findViewById(R.id.LIMerchant);
        // Clearing the second merchant's image stands for a photo that has not loaded yet.
        screen.merchants[1].image = null;
        // Passing row 0 as the convert view makes the adapter reuse a view that already shows
        // Warung Nasi Bu Made's photo. The null drawable below proves the adapter clears the image
        // when it has none.
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("Kedai Kopi Renon", text(row, R.id.TVNamaMerchant));
        assertNull(((ImageView) row.findViewById(R.id.IVFotoMerchant)).getDrawable());
    }

    /** The menus tab (with images in fast mode) lists the menus found with their merchant; a row opens that merchant's menu; refresh loads it again. */
    @Test
    public void findsMenusAndOpensTheirMerchant() {
        // Fast mode ("2") is written before search() opens the screen, so the menu rows are built
        // with their images.
        DatabaseHelper database = new DatabaseHelper(app);
        database.createDatabase();
        database.openDatabase();
        database.setConnectionMode("2");
        database.close();
        SearchMerchant screen = search("kopi");
        screen.findViewById(R.id.BTMenu).performClick();
        // idle() lets the menu request finish before the list is read.
        idle();
        ListView menus = screen.findViewById(R.id.LIMenu);
        assertEquals(View.VISIBLE, menus.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.LIMerchant).getVisibility());
        assertEquals(2, menus.getChildCount());
        View row = menus.getChildAt(0);
        assertEquals("Kopi Bali", text(row, R.id.TVNama));
        assertEquals("Kedai Kopi Renon", text(row, R.id.TVNamaMerchant));
        assertEquals("Rp. 12.000", text(row, R.id.TVHarga));
        assertEquals(View.VISIBLE, row.findViewById(R.id.IVFotoMenu).getVisibility());
        menus.performItemClick(row, 0, menus.getItemIdAtPosition(0));
        assertEquals(102, shadowOf(screen).getNextStartedActivity().getIntExtra("id_merchant", 0));
        // The adapter is kept so the test can show that refresh installs a new one rather than
        // refilling this one; the count then still gives the same two menus.
        ListAdapter shown = menus.getAdapter();
        screen.findViewById(R.id.BTRefresh).performClick();
        idle();
        assertNotSame(shown, menus.getAdapter());
        assertEquals(2, menus.getCount());
        screen.findViewById(R.id.BTMerchant).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.LIMerchant).getVisibility());
    }

    /** When no merchant matches, the menus tab shows by itself; in the default mode menu images stay hidden. */
    @Test
    public void noMerchantFoundShowsTheMenus() {
        // No tab is clicked: with no merchant for "teh", the screen switches to the menus tab on
        // its own.
        ListView menus = search("teh").findViewById(R.id.LIMenu);
        assertEquals(View.VISIBLE, menus.getVisibility());
        assertEquals("Teh Manis", text(menus.getChildAt(0), R.id.TVNama));
        assertEquals(View.GONE, menus.getChildAt(0).findViewById(R.id.IVFotoMenu).getVisibility());
    }

    /** A menu's detail link opens its page in a dialog; back closes the dialog, then the screen. */
    @Test
    public void showsAMenusDetailPage() {
        SearchMerchant screen = search("nasi");
        screen.findViewById(R.id.BTMenu).performClick();
        idle();
        ListView menus = screen.findViewById(R.id.LIMenu);
        // The second row has no detail link, so the link shows only on rows that have a detail
        // page.
        assertEquals(View.GONE, menus.getChildAt(1).findViewById(R.id.TVDetailMenu).getVisibility());
        menus.getChildAt(0).findViewById(R.id.TVDetailMenu).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        WebView page = detail.findViewById(R.id.WVKonten);
        assertEquals("https://www.foodshop.example/detailmenu.php?id=5001", shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand. It
        // hides the loading view, which belongs to the screen and not to the dialog.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, screen.findViewById(R.id.DialogLoading).getVisibility());
        detail.findViewById(R.id.BTBack).performClick();
        assertFalse(detail.isShowing());
        // With the dialog closed, the same back button id on the screen ends the screen.
        screen.findViewById(R.id.BTBack).performClick();
        assertTrue(screen.isFinishing());
    }

    private SearchMerchant search(String keyword) {
        signIn();
        // Clears the activities started during sign-in, so later getNextStartedActivity calls
        // return only what the search screen starts.
        shadowOf(app).clearNextStartedActivities();
        return open(SearchMerchant.class, new Intent(app, SearchMerchant.class).putExtra("tipe_layanan", 4).putExtra("kata_kunci", keyword));
    }
}
