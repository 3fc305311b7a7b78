/*
 * Walks the ForgotPassword flow from the SignIn link. A phone is submitted, the code panel
 * appears, the code from smsCode is typed, and the session is stored. idle() follows each step
 * that talks to the server, because the screen changes only after its request returns. Local
 * checks, the phone format and an empty code, fail at once without idle.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.SignInTest.type;
import static com.lordedor.jakintat.SignUpTest.smsCode;
import static com.lordedor.jakintat.SignInTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.listeners.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, job 5: signing in by an SMS code on ForgotPassword. */
public class ForgotPasswordTest extends AppTest {

    /** The registered phone is checked, the SMS code typed: signed in, Home opens. */
    @Test
    public void signsInBySmsCode() {
        ForgotPassword screen = fromSignIn();
        type(screen, R.id.ETUsername, "081234567890");
        screen.findViewById(R.id.BTReset).performClick();
        idle();
        // The code panel becomes visible only after the phone is accepted.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.RLForgotPassword).getVisibility());
        type(screen, R.id.ETCodeActivation, smsCode());
        screen.findViewById(R.id.BTActivation).performClick();
        idle();
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        DatabaseHelper db = new DatabaseHelper(app);
        // A code sign-in leaves user state 3 and a stored user id of 1.
        assertEquals(3, db.getUserState());
        assertEquals("1", db.getSettings()[0]);
    }

    /** A malformed or unknown phone is refused, so is an empty code; Back on the code step asks before leaving. */
    @Test
    public void refusesBadPhoneAndEmptyCode() {
        ForgotPassword screen = fromSignIn();
        // Four digits fail the local phone check, so the toast appears without a request.
        type(screen, R.id.ETUsername, "0812");
        screen.findViewById(R.id.BTReset).performClick();
        assertEquals(screen.getString(R.string.ErrPhoneUnvalid), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.ETUsername, "081299990000");
        screen.findViewById(R.id.BTReset).performClick();
        idle();
        // A well-formed but unknown phone reaches the server: the panel stays hidden, and any
        // toast is not the format error.
        assertEquals(View.GONE, screen.findViewById(R.id.RLForgotPassword).getVisibility());
        assertNotEquals(screen.getString(R.string.ErrPhoneUnvalid), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.ETUsername, "081234567890");
        screen.findViewById(R.id.BTReset).performClick();
        idle();
        // With the panel open and the code field empty, activation is refused locally.
        screen.findViewById(R.id.BTActivation).performClick();
        assertEquals(screen.getString(R.string.ErrOTPEmpty), ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.ForgotPasswordCancel), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Accepting the cancel dialog starts SignIn again.
        confirm();
        assertEquals(SignIn.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private ForgotPassword fromSignIn() {
        SignIn signIn = open(SignIn.class, new Intent(app, SignIn.class));
        // The link on SignIn starts ForgotPassword, and follow builds the screen from that intent.
        signIn.findViewById(R.id.TVForgotPassword).performClick();
        return follow(signIn, ForgotPassword.class);
    }
}
