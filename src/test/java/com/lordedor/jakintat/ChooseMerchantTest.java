/*
 * Drives the ChooseMerchant screen under Robolectric after a real sign-in. Each test opens the
 * screen with the same extras the food and shop homes send. It then checks the rendered rows of
 * the merchant list and follows the intents the screen starts when a row, the search box or
 * refresh is used. The merchants helper clears earlier started activities, so
 * getNextStartedActivity only sees what this screen launched.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.ChooseMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 10, job 3: the merchants of a category (ChooseMerchant), as the food and shop homes open it. */
public class ChooseMerchantTest extends AppTest {

    /** The category's merchants with photo, open or closed badge, address and hours, by name; a row opens its menu. */
    @Test
    public void listsTheMerchantsAndOpensOne() {
        ChooseMerchant screen = merchants(13);
        ListView list = screen.findViewById(R.id.LIMerchant);
        // Category 13 yields exactly two rows, sorted by name. The closed merchant therefore sits
        // at index 0 and the open one at index 1.
        assertEquals(2, list.getChildCount());
        View closed = list.getChildAt(0), open = list.getChildAt(1);
        assertEquals("Bakso Pak Kumis", text(closed, R.id.TVNamaMerchant));
        assertEquals("Jl. Teuku Umar 88, Denpasar", text(closed, R.id.TVAlamat));
        // A closed merchant's line ends with the closed label and no hours. The open one appends
        // its opening and closing times after the open label.
        assertTrue(text(closed, R.id.TVJarak).endsWith(" Km - " + app.getString(R.string.OthersTodayClosed)));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.IVStatusClose).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.IVStatusOpen).getVisibility());
        assertEquals("Mie Ayam Sanur", text(open, R.id.TVNamaMerchant));
        assertTrue(text(open, R.id.TVJarak).endsWith(app.getString(R.string.OthersTodayOpen) + " 10:00 - 22:00"));
        assertEquals(View.VISIBLE, open.findViewById(R.id.IVStatusOpen).getVisibility());
        assertNotNull(((ImageView) open.findViewById(R.id.IVFotoMerchant)).getDrawable());
        // The click passes the row's adapter id. The ChooseMenu intent must carry the merchant id,
        // sumber_activity 3 and the service type 4 given to merchants().
        list.performItemClick(open, 1, list.getItemIdAtPosition(1));
        Intent menu = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(104, menu.getIntExtra("id_merchant", 0));
        assertEquals(3, menu.getIntExtra("sumber_activity", 0));
        assertEquals(4, menu.getIntExtra("tipe_layanan", 0));
    }

    /** A row reused for a merchant whose photo has not arrived shows no photo, not the previous merchant's. */
    @Test
    public void aReusedRowShowsNoOtherMerchantsPhoto() {
        ChooseMerchant screen = merchants(13);
        ListView list = screen.findViewById(R.id.LIMerchant);
        // Clearing the second merchant's photo and requesting position 1 with row 0 as convertView
        // simulates recycling. Row 0 already held a drawable, so getView must clear it rather than
        // keep it.
        screen.data[1].photo = null;
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("Mie Ayam Sanur", text(row, R.id.TVNamaMerchant));
        assertNull(((ImageView) row.findViewById(R.id.IVFotoMerchant)).getDrawable());
    }

    /** Every category is sorted by name but the newest (3), which keeps the server's order. */
    @Test
    public void theNewestKeepTheServersOrder() {
        // Category 1 is sorted, so the closed merchant comes first. Category 3 keeps the server's
        // order, in which the open merchant is first.
        assertEquals("Bakso Pak Kumis", firstName(merchants(1)));
        assertEquals("Mie Ayam Sanur", firstName(merchants(3)));
    }

    /** A keyword under 3 letters is refused; a longer one lights the search icon and opens the results; refresh then lists the category again. */
    @Test
    public void searchesWithinTheCategory() {
        ChooseMerchant screen = merchants(13);
        EditText keyword = screen.findViewById(R.id.ETSearchMerchant);
        ImageButton search = screen.findViewById(R.id.IBDoSearchMerchant);
        // Two letters fail the three-letter minimum: a toast appears and no activity starts.
        keyword.setText("re");
        search.performClick();
        assertEquals(app.getString(R.string.OthersKeywordLess), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        keyword.setText("renon");
        // Typing alone swaps the icon; the check reads the resource id the drawable was created
        // from.
        assertEquals(R.drawable.ic_et_search_blue, shadowOf(search.getDrawable()).getCreatedFromResId());
        // The keyboard's search action is used here instead of the button, so both triggers are
        // covered. The field is emptied once the results screen starts.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchMerchant.class.getName(), results.getComponent().getClassName());
        assertEquals("renon", results.getStringExtra("kata_kunci"));
        assertEquals(4, results.getIntExtra("tipe_layanan", 0));
        assertEquals("", keyword.getText().toString());
        // Refresh reloads the category; idle() lets that load finish before the count is read.
        screen.findViewById(R.id.BTRefresh).performClick();
        idle();
        assertEquals(2, ((ListView) screen.findViewById(R.id.LIMerchant)).getCount());
        assertEquals("Bakso Pak Kumis", firstName(screen));
    }

    /** Back closes the list. */
    @Test
    public void backCloses() {
        ChooseMerchant screen = merchants(11);
        screen.findViewById(R.id.BTBack).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Signs in first because the screen needs a session. Service type 4 goes in the intent and is
     * what the menu and search intents are expected to carry back.
     */
    private ChooseMerchant merchants(int category) {
        signIn();
        shadowOf(app).clearNextStartedActivities();
        return open(ChooseMerchant.class, new Intent(app, ChooseMerchant.class).putExtra("tipe_layanan", 4).putExtra("id_category", category));
    }

    private static String firstName(ChooseMerchant screen) {
        // Reads the first laid-out child, which is the first row only while the list is
        // unscrolled.
        return text(((ListView) screen.findViewById(R.id.LIMerchant)).getChildAt(0), R.id.TVNamaMerchant);
    }
}
