/*
 * Drives the SignIn screen against the test server and the phone's location state. The tests cover
 * a wrong and then a right password, a server error page, an empty field and a missing position,
 * and the password toggle, the links and the Back confirmation. Success is seen as Home being
 * started and the session stored in DatabaseHelper. Failures are seen as a toast or dialog with no
 * activity started. confirm and type are shared with other tests.
 */
package com.lordedor.jakintat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.text.InputType;
import android.widget.EditText;

import app.listeners.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, job 3: sign in on SignIn. */
public class SignInTest extends AppTest {

    /** A wrong password is refused with the server's message; the right one stores the session and opens Home. */
    @Test
    public void signsInWithTheRightPasswordOnly() {
        SignIn screen = open(SignIn.class, new Intent(app, SignIn.class));
        // A "+62" form of the number is accepted as the username here, and a 0-led form in the
        // other tests.
        type(screen, R.id.ETUsername, "+6281234567890");
        type(screen, R.id.ETPassword, "salah123");
        screen.findViewById(R.id.BTSignIn).performClick();
        idle();
        // Only that some toast appears is checked, not its text.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        type(screen, R.id.ETPassword, "rahasia123");
        screen.findViewById(R.id.BTSignIn).performClick();
        idle();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Home is opened with first_start 1, and the stored session has user state 3, settings[0]
        // "1" and the user's name at settings[2].
        assertEquals(1, home.getIntExtra("first_start", 0));
        DatabaseHelper db = new DatabaseHelper(app);
        assertEquals(3, db.getUserState());
        assertEquals("1", db.getSettings()[0]);
        assertEquals("Budi Santoso", db.getSettings()[2]);
    }

    /** A server that fails the login request answers with an error page; the user is told the request failed. */
    @Test
    public void toldWhenTheServerFails() {
        // The login request gets a 502 error page, which the screen reports as an unavailable
        // connection.
        server.failWith = 502;
        SignIn screen = open(SignIn.class, new Intent(app, SignIn.class));
        type(screen, R.id.ETUsername, "081234567890");
        type(screen, R.id.ETPassword, "rahasia123");
        screen.findViewById(R.id.BTSignIn).performClick();
        idle();
        assertEquals(screen.getString(R.string.ErrConnectionUnavailable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** An empty field is refused; with no position yet the user is asked to wait for one. */
    @Test
    public void refusesEmptyFieldsAndWaitsForAPosition() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clears the last known position of every provider, so the screen has no position when it
        // signs in.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            shadowOf(locations).setLastKnownLocation(provider, null);
        }
        SignIn screen = open(SignIn.class, new Intent(app, SignIn.class));
        type(screen, R.id.ETUsername, "081234567890");
        screen.findViewById(R.id.BTSignIn).performClick();
        // The empty password is refused locally, before the position check.
        assertEquals(screen.getString(R.string.SignInFieldEmpty), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.ETPassword, "rahasia123");
        screen.findViewById(R.id.BTSignIn).performClick();
        idle();
        // With both fields filled but no position, a dialog asks the user to wait, and Home is not
        // started.
        assertEquals(screen.getString(R.string.ErrWaitLocation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Show/hide password, the links to registration and to the SMS sign-in, and Back asking before closing. */
    @Test
    public void passwordToggleLinksAndBack() {
        SignIn screen = open(SignIn.class, new Intent(app, SignIn.class));
        EditText password = screen.findViewById(R.id.ETPassword);
        screen.findViewById(R.id.BTShow).performClick();
        // One tap on BTShow shows the password as plain text, and the next restores the password
        // variation.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        screen.findViewById(R.id.BTShow).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        screen.findViewById(R.id.BTSignUp).performClick();
        assertEquals(SignUp.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Opening SignUp finishes SignIn, yet the forgot-password link still starts ForgotPassword
        // on the same finishing screen.
        assertTrue(screen.isFinishing());
        screen.findViewById(R.id.TVForgotPassword).performClick();
        assertEquals(ForgotPassword.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A fresh SignIn is opened so Back is tested on a screen that is not finishing.
        screen = open(SignIn.class, new Intent(app, SignIn.class));
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.HomeDialogCloseApp), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(!screen.isFinishing());
        confirm();
        assertTrue(screen.isFinishing());
    }

    /** Answers Yes on the dialog shown last. */
    static void confirm() {
        // Presses the positive button of the newest dialog, then idle() runs what the click
        // posted, such as finishing or clearing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
