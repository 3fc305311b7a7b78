package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void freshInstallCopiesTheDatabaseOfANewUser() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(context);
        db.createDatabase();

        assertTrue(context.getDatabasePath("data.db").exists());
        assertEquals(0, db.getTertiaryCount()); // Main routes state 0 to SignIn
        assertEquals(0, db.getPrimaryCount()); // no language chosen: Main asks for it
        assertEquals("0", db.getSettings()[0]); // no session
        assertEquals("0", db.getValue("1000")); // empty promo cache
        db.close();
    }
}
