/*
 * Exercises DriverSubscribe by seeding the local DatabaseHelper store with driver ids, then
 * checking the list, the unsubscribe dialog and the return to Setting. openWith writes the ids and
 * closes the database before the screen opens, so the screen finds them when it loads. stored()
 * reads the ids back afterwards, proving that removals reach the database and not just the list.
 */
package com.lordedor.jakintat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import app.listeners.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Subscribed drivers (DriverSubscribe, from Setting). */
public class DriverSubscribeTest extends AppTest {

    /** Signs in, subscribes to the drivers (oldest first) as ChooseDriver does, and opens the screen as Setting does. */
    private DriverSubscribe openWith(String... driverIds) {
        signIn();
        shadowOf(app).clearNextStartedActivities();
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDatabase();
        for (String id : driverIds) {
            // Ids are written in argument order, one call each.
            db.insertIfMissing(id);
        }
        db.close();
        return open(DriverSubscribe.class, new Intent(app, DriverSubscribe.class));
    }

    private String[] stored() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDatabase();
        // getKeywords returns the driver ids still stored, which the tests compare as plain
        // strings.
        String[] ids = db.getKeywords();
        db.close();
        return ids;
    }

    private static String[] listed(DriverSubscribe screen) {
        ListView list = screen.findViewById(R.id.LIDriver);
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Names are taken from the adapter's DriverInfo items rather than from views, so rows
            // that are not laid out still count.
            names[i] = ((DriverSubscribe.DriverInfo) list.getAdapter().getItem(i)).name;
        }
        return names;
    }

    /** Taps the delete icon of the list's first row. */
    private static AlertDialog tapFirstDelete(DriverSubscribe screen) {
        ListView list = screen.findViewById(R.id.LIDriver);
        list.getChildAt(0).findViewById(R.id.IVSubscribe).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void subscribedDriversListedAndUnsubscribed() {
        DriverSubscribe screen = openWith("1", "2");
        assertArrayEquals(new String[] {"Ketut Arsana", "Made Wirawan"}, listed(screen));

        // The negative button dismisses the dialog without removing anything, so both rows remain.
        tapFirstDelete(screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, listed(screen).length);

        AlertDialog confirm = tapFirstDelete(screen);
        // The confirmation message is built from the name in the tapped row.
        assertEquals(screen.getString(R.string.OthersUnsubscribeDriver, "Ketut Arsana"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[] {"Made Wirawan"}, listed(screen));
        // After the first listed driver is removed, id 1 is left, so that row held driver 2: list
        // order is not insert order.
        assertArrayEquals(new String[] {"1"}, stored());

        // Back does more than finish: it explicitly starts Setting.
        screen.onBackPressed();
        assertEquals(Setting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inactiveDriversAreDropped() {
        DriverSubscribe screen = openWith("1", "6", "9");
        // Of ids 1, 6 and 9, only 1 is shown, and the other two are deleted from the store too,
        // not merely hidden.
        assertArrayEquals(new String[] {"Made Wirawan"}, listed(screen));
        assertArrayEquals(new String[] {"1"}, stored());
    }

    @Test
    public void noneSubscribedGoesBackToSetting() {
        DriverSubscribe screen = openWith();
        // With nothing stored, the screen toasts and starts Setting instead of showing an empty
        // list.
        assertEquals(screen.getString(R.string.OthersNoDriverSubscribed), ShadowToast.getTextOfLatestToast());
        assertEquals(Setting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
