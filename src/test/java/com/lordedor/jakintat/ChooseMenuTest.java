/*
 * Robolectric tests for ChooseMenu, opened with a merchant id, a source-screen code, service type
 * 4 and a category. Merchant 101 is open, with three menu rows, one of which has a detail page;
 * merchant 103 is closed. The plus and minus buttons on each row change quantities that feed the
 * total, the review dialog and the detail string handed to ChooseDestination. Rows are read as the
 * ListView's child views, and every tap is followed by idle so posted updates land before the
 * assertions.
 */
package com.lordedor.jakintat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10, job 4: a merchant's menu (ChooseMenu), as ChooseMerchant opens it. */
public class ChooseMenuTest extends AppTest {

    /** The merchant, its categories and menus; plus and minus keep the total; done hands the order to ChooseDestination. */
    @Test
    public void ordersAndGoesOnToTheDestination() {
        ChooseMenu menu = menu(101, 3);
        assertEquals("Warung Nasi Bu Made", text(menu, R.id.TVNamaMerchant));
        assertEquals("Jl. Gajah Mada 12, Denpasar", text(menu, R.id.TVAlamat));
        // TVJarak joins the distance with today's opening hours; only the ending is checked, since
        // the distance depends on the test position.
        assertTrue(text(menu, R.id.TVJarak).endsWith(" Km - " + app.getString(R.string.OthersTodayOpen) + " 08:00 - 21:00"));
        Spinner categories = menu.findViewById(R.id.SPCategoryMenu);
        // Position 0 is the default entry and the merchant's categories follow it, two here.
        assertEquals(3, categories.getCount());
        assertEquals(app.getString(R.string.ChooseMenuDefaultCategoryMenu), categories.getItemAtPosition(0));
        assertEquals("Nasi", categories.getItemAtPosition(1));
        assertEquals(3, rows(menu).getCount());
        assertEquals("Rp. 25.000", text(row(menu, 0), R.id.TVHarga));
        tap(row(menu, 0), R.id.BTPlus);
        tap(row(menu, 0), R.id.BTPlus);
        tap(row(menu, 1), R.id.BTPlus);
        // Two pluses and one minus leave row 0 at 1, and row 1 is at 1, so the total is 25.000 +
        // 18.000 = 43.000.
        tap(row(menu, 0), R.id.BTMin);
        assertEquals("1", text(row(menu, 0), R.id.TVJumlah));
        assertEquals("Rp. 43.000", text(menu, R.id.TVTotalHarga));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.RLDetailHarga).getVisibility());
        assertEquals(View.VISIBLE, row(menu, 0).findViewById(R.id.BTPlus).getVisibility());
        menu.findViewById(R.id.BTSelesai).performClick();
        Intent next = follow(menu, ChooseDestination.class).getIntent();
        // The detail string sent has no trailing pipe and lists only rows with a quantity above
        // zero; the third row is absent.
        assertEquals("43000:0:0:0|5001:1:Nasi Campur Bali:25000|5002:1:Nasi Goreng:18000", next.getStringExtra("detail"));
        assertEquals(101, next.getIntExtra("id_merchant", 0));
        assertEquals(4, next.getIntExtra("tipe_layanan", 0));
        assertEquals("Jl. Gajah Mada 12, Denpasar", next.getStringExtra("from_address"));
        assertEquals(-8.6555, next.getDoubleExtra("from_latitude", 0), 1e-6);
        assertEquals(115.2145, next.getDoubleExtra("from_longitude", 0), 1e-6);
    }

    /** Refresh loads the menu again and drops the order; minus never goes below 0; with nothing ordered, done and review are refused. */
    @Test
    public void refreshDropsTheOrderAndAnEmptyOrderIsRefused() {
        ChooseMenu menu = menu(101, 3);
        tap(row(menu, 0), R.id.BTPlus);
        // Refresh reloads from the server, so idle is needed before the quantities read 0 again.
        menu.findViewById(R.id.BTRefresh).performClick();
        idle();
        assertEquals("0", text(row(menu, 0), R.id.TVJumlah));
        tap(row(menu, 0), R.id.BTMin);
        assertEquals("0", text(row(menu, 0), R.id.TVJumlah));
        assertEquals("Rp. 0", text(menu, R.id.TVTotalHarga));
        menu.findViewById(R.id.BTReviewOrder).performClick();
        // With nothing ordered, no review dialog is created.
        assertNull(ShadowDialog.getLatestDialog());
        menu.findViewById(R.id.BTSelesai).performClick();
        assertEquals(app.getString(R.string.ChooseMenuOrderEmpty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    /** Either spinner filters the rows and moves the other one; what was ordered stays ordered. */
    @Test
    public void categoryFiltersTheRows() {
        ChooseMenu menu = menu(101, 3);
        tap(row(menu, 2), R.id.BTPlus);
        ((Spinner) menu.findViewById(R.id.SPCategoryMenu2)).setSelection(2);
        idle();
        assertEquals(1, rows(menu).getCount());
        assertEquals("Ayam Betutu", text(row(menu, 0), R.id.TVNama));
        assertEquals(2, ((Spinner) menu.findViewById(R.id.SPCategoryMenu)).getSelectedItemPosition());
        ((Spinner) menu.findViewById(R.id.SPCategoryMenu)).setSelection(0);
        idle();
        assertEquals(3, rows(menu).getCount());
        // Back on the default entry all three rows show, and row 2 keeps the 1 it got before
        // filtering, so quantities outlive the filter.
        assertEquals("1", text(row(menu, 2), R.id.TVJumlah));
    }

    /** The order review shows each ordered row and the total in a table; its back button closes it. */
    @Test
    public void reviewsTheOrder() {
        ChooseMenu menu = menu(101, 3);
        tap(row(menu, 1), R.id.BTPlus);
        tap(row(menu, 1), R.id.BTPlus);
        menu.findViewById(R.id.BTReviewOrder).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        String page = shadowOf((WebView) review.findViewById(R.id.WVKonten)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<td align='center' valign='top'>2</td><td>Nasi Goreng</td>"));
        // Two of Nasi Goreng at 18.000 each give 36.000.
        assertTrue(page.contains("<b>Rp. 36.000</b>"));
        review.findViewById(R.id.BTBack).performClick();
        assertFalse(review.isShowing());
    }

    /** Only a menu with a detail page shows the link; it opens the page in a dialog, a failed load says so, back closes it. */
    @Test
    public void showsAMenuItemsDetailPage() {
        ChooseMenu menu = menu(101, 3);
        // Row 1 has no detail page, so its link is hidden.
        assertEquals(View.GONE, row(menu, 1).findViewById(R.id.TVDetailMenu).getVisibility());
        tap(row(menu, 0), R.id.TVDetailMenu);
        Dialog detail = ShadowDialog.getLatestDialog();
        WebView page = detail.findViewById(R.id.WVKonten);
        assertEquals("https://www.foodorder.example/detailmenu.php?id=5001", shadowOf(page).getLastLoadedUrl());
        // The screen's loading overlay shows while the page loads. Robolectric's WebView loads
        // nothing, so the client's onPageFinished is called by hand to hide it.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.DialogLoading).getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, menu.findViewById(R.id.DialogLoading).getVisibility());
        // Error -2 is WebViewClient.ERROR_HOST_LOOKUP; on it the client loads a local message into
        // the same page.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadData().data.contains(app.getString(R.string.ChooseMenuCantLoadDetail)));
        detail.findViewById(R.id.BTBack).performClick();
        assertFalse(detail.isShowing());
    }

    /** A closed merchant shows the closed badge and takes no order. */
    @Test
    public void aClosedMerchantTakesNoOrder() {
        ChooseMenu menu = menu(103, 3);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.IVStatusClose).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.IVStatusOpen).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.RLDetailHarga).getVisibility());
        // The closed merchant hides the price bar and each row's plus button, so no quantity can
        // be entered.
        assertEquals(View.GONE, row(menu, 0).findViewById(R.id.BTPlus).getVisibility());
        assertTrue(text(menu, R.id.TVJarak).endsWith(app.getString(R.string.OthersTodayClosed)));
    }

    /** Back returns to Home when the menu was opened from Home's promo, else to the screen before. */
    @Test
    public void backGoesWhereTheMenuCameFrom() {
        // Source 1 marks an opening from Home's promo: back then starts Home as well as finishing.
        // Source 3 only finishes.
        ChooseMenu fromHome = menu(102, 1);
        fromHome.findViewById(R.id.BTBack).performClick();
        assertEquals(Home.class.getName(), shadowOf(fromHome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromHome.isFinishing());
        ChooseMenu fromList = menu(102, 3);
        fromList.findViewById(R.id.BTBack).performClick();
        assertNull(shadowOf(fromList).getNextStartedActivity());
        assertTrue(fromList.isFinishing());
    }

    /** On a tall screen the merchant shows in full, and the category bar sticks once it is scrolled out of sight. */
    @Test
    @Config(qualifiers = "h330dp-xxhdpi")
    public void categoryBarSticksOnScroll() throws Exception {
        // Under the h330dp-xxhdpi qualifier, scrolling 10 pixels past the merchant block's height
        // takes the category bar out of sight and shows the sticky copy; scrolling back to 0 hides
        // it again.
        ChooseMenu menu = menu(101, 3);
        assertEquals(app.getString(R.string.ChooseMenuHeaderJudulFood), text(menu, R.id.TVJudul));
        View sticky = menu.findViewById(R.id.RLKategori2);
        assertEquals(View.GONE, sticky.getVisibility());
        View scroll = menu.findViewById(R.id.SCKategoriMenu);
        scroll(scroll, menu.findViewById(R.id.RLDetailMerchant).getHeight() + 10);
        assertEquals(View.VISIBLE, sticky.getVisibility());
        scroll(scroll, 0);
        assertEquals(View.GONE, sticky.getVisibility());
    }

    /** Scrolls, then tells the scroll listeners as the next frame's draw does (Robolectric draws no frames). */
    private static void scroll(View view, int y) throws Exception {
        view.scrollTo(0, y);
        // dispatchOnScrollChanged is not public, so reflection calls it on the view's tree
        // observer, which then notifies the OnScrollChangedListeners.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(view.getViewTreeObserver());
    }

    private ChooseMenu menu(int merchant, int source) {
        signIn();
        // Activities started earlier are cleared from the application, so the back test sees only
        // what this menu starts.
        shadowOf(app).clearNextStartedActivities();
        return open(ChooseMenu.class, new Intent(app, ChooseMenu.class).putExtra("id_merchant", merchant)
                .putExtra("sumber_activity", source).putExtra("tipe_layanan", 4).putExtra("id_category", 11));
    }

    private static ListView rows(ChooseMenu menu) {
        return menu.findViewById(R.id.LIMenu);
    }

    private static View row(ChooseMenu menu, int position) {
        return rows(menu).getChildAt(position);
    }

    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity screen, int id) {
        // Searching from the window's decor view lets the same lookup serve both whole screens and
        // single list rows.
        return text(screen.getWindow().getDecorView(), id);
    }
}
