/*
 * Signs in and opens the promotion list, checks its count before and after the server sends a new
 * promotion, and then opens the newest promotion's page. The list and the web page share the
 * screen, one visible at a time: tapping a row swaps in the page and shows a loading view until
 * the page reports it has finished. Back while the page is shown returns to the list and keeps the
 * screen open, while the BTBack button leaves for Home and finishes.
 */
package com.lordedor.jakintat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class PromotionTest extends AppTest {

    @Test
    public void promoListOpensItsPageAndBackReturnsToTheListThenHome() {
        signIn();
        Promotion screen = open(Promotion.class, new Intent(app, Promotion.class));
        ListView list = screen.findViewById(R.id.LIPromotion);
        // Two promotions are seeded; after blastPromo and a refresh there are three, with the
        // newest in row 0.
        assertEquals(2, list.getAdapter().getCount());

        server.blastPromo("Ongkir gratis malam ini");
        screen.findViewById(R.id.BTRefresh).performClick();
        idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Ongkir gratis malam ini", ((TextView) list.getChildAt(0).findViewById(R.id.TVSubject)).getText().toString());

        WebView page = screen.findViewById(R.id.WVDetailPromotion);
        // Makes page loads report success to the web client, so the loading view can be hidden
        // once the looper idles.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        // Tapping row 0 hides the list, shows the page and loads the newest promotion's page,
        // which carries id 3.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("https://www.promo-portal.example/detailpromo.php?id=3", shadowOf(page).getLastLoadedUrl());
        View loading = screen.findViewById(R.id.DialogLoading);
        // The loading view shows from the tap until idle delivers the finished-load callback.
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle();
        assertEquals(View.GONE, loading.getVisibility());

        // Back while the page is shown returns to the list and does not finish the screen; only
        // BTBack below leaves for Home.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.BTBack).performClick();
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
