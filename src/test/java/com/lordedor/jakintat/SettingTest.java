/*
 * Drives the Setting screen: the connection mode and language choices stored in DatabaseHelper,
 * clearing the image cache, and the links to other screens. Choosing a language makes the screen
 * finish and restart itself, and the restarted copy is read through follow. The helpers text and
 * next read a view's text and check the next started activity's class.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.SignInTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.listeners.CacheConfig;
import app.listeners.DatabaseHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, job 8: the settings. */
public class SettingTest extends AppTest {

    /** The slow mode is stored (ApiClient then loads only driver photos) and shown; English redraws the screen in it. */
    @Test
    public void connectionModeAndLanguage() {
        Setting screen = open(Setting.class, new Intent(app, Setting.class));
        screen.findViewById(R.id.TVStatusModeConnection).performClick();
        // Item 1 of the connection mode dialog is stored as mode 1 and shown with the slow-mode
        // label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        DatabaseHelper db = new DatabaseHelper(app);
        assertEquals(1, db.getConnectionMode());
        assertEquals(screen.getString(R.string.SettingModeConSlow), text(screen, R.id.TVStatusModeConnection));
        assertEquals("IND", text(screen, R.id.TVStatusLanguage));
        screen.findViewById(R.id.TVChangeLanguage).performClick();
        // Item 1 of the language dialog is stored as 2 and shown as "ENG"; before the change the
        // label reads "IND".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, db.getLanguage());
        // The language change finishes this screen and starts a new Setting, whose resources must
        // carry the "en" locale.
        assertTrue(screen.isFinishing());
        Setting redrawn = follow(screen, Setting.class);
        assertEquals("ENG", text(redrawn, R.id.TVStatusLanguage));
        assertEquals("en", redrawn.getResources().getConfiguration().locale.getLanguage());
    }

    /** Clearing the cache, confirmed, deletes the cached images and resets the cached lists. */
    @Test
    public void clearsTheImageCache() throws Exception {
        // A cached image file is placed in CacheConfig.cacheDir so the clear can be seen to delete
        // it.
        File image = new File(CacheConfig.cacheDir, "D1.oj");
        image.getParentFile().mkdirs();
        image.createNewFile();
        assertTrue(image.exists());
        Setting screen = open(Setting.class, new Intent(app, Setting.class));
        DatabaseHelper db = new DatabaseHelper(app);
        // Key "2004" holds a cached list, which the clear must reset to "0".
        db.updateEntry("2004", "[{\"id\":\"1\"}]");
        screen.findViewById(R.id.TVClearCache).performClick();
        // Clearing only runs after the Yes answer on the confirmation dialog.
        confirm();
        assertFalse(image.exists());
        assertEquals("0", db.getValue("2004"));
        assertEquals(screen.getString(R.string.SettingClearCacheSuccess), ShadowToast.getTextOfLatestToast());
    }

    /** The account pages, the subscribed drivers, and back to Home. */
    @Test
    public void opensItsPages() {
        Setting screen = open(Setting.class, new Intent(app, Setting.class));
        screen.findViewById(R.id.TVEditAccount).performClick();
        // EditAccount opens in mode 1 to edit the account and in mode 2 to change the password.
        assertEquals(1, next(screen, EditAccount.class).getIntExtra("mode", 0));
        screen.findViewById(R.id.TVChangePassword).performClick();
        assertEquals(2, next(screen, EditAccount.class).getIntExtra("mode", 0));
        screen.findViewById(R.id.TVDriverLangganan).performClick();
        next(screen, DriverSubscribe.class);
        screen.findViewById(R.id.inc_header).findViewById(R.id.BTBack).performClick();
        next(screen, Home.class);
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Intent next(android.app.Activity screen, Class<?> expected) {
        // Consumes the next started activity, so each call checks the next launch in order.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
