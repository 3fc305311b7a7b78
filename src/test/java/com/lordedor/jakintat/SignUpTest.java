/*
 * Drives SignUp under Robolectric the way a new user does: SignIn's sign-up button opens it, the
 * account chooser it starts is answered to fill the e-mail, the rest of the form is typed, and the
 * SignUp button sends it. fill builds that common starting point and ends by clearing recorded
 * activity starts, so each test's later getNextStartedActivity checks see only what its own steps
 * started. Refusals are read from toasts, or from the code panel staying GONE. Success is read
 * from Home being started and from the local database. smsCode reads the code from posted
 * notifications, so it has to run after the SignUp click has been idled.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.SignInTest.type;
import static com.lordedor.jakintat.SignInTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import app.listeners.DatabaseHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, job 4: registration on SignUp, confirmed by the SMS code. */
public class SignUpTest extends AppTest {

    /** The e-mail from the account chooser, the form, the SMS code typed: registered, signed in, Home opens. */
    @Test
    public void registersConfirmedBySms() {
        SignUp screen = fill("081298765432", "ani12345");
        screen.findViewById(R.id.BTSignUp).performClick();
        idle();
        // The code panel showing is the sign of an accepted form; termsAndFormRules reads a
        // refusal from it staying GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.RLActivateAccount).getVisibility());
        // smsCode asserts that a notification with six digits exists, so it must come after the
        // idle() above.
        type(screen, R.id.ETCodeActivation, smsCode());
        screen.findViewById(R.id.BTActivation).performClick();
        idle();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        DatabaseHelper db = new DatabaseHelper(app);
        assertEquals(3, db.getUserState());
        assertEquals("Ani Lestari", db.getSettings()[2]);
    }

    /** The terms page opens in a dialog; retyped password differing, terms not accepted, a phone already registered: each refused. */
    @Test
    public void termsAndFormRules() {
        SignUp screen = fill("081298765432", "ani12345");
        screen.findViewById(R.id.TVTos).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals("https://www.signup-app.example/kebijakan_privasi_mobile.html", shadowOf((WebView) terms.findViewById(R.id.WVKonten)).getLastLoadedUrl());
        terms.findViewById(R.id.BTBack).performClick();
        assertFalse(terms.isShowing());
        // Only the retyped password differs from the filled form, so the mismatch rule is the one
        // being hit.
        type(screen, R.id.ETRetypePassword, "ani54321");
        screen.findViewById(R.id.BTSignUp).performClick();
        assertEquals(screen.getString(R.string.ErrPasswordMismatch), ShadowToast.getTextOfLatestToast());
        // The passwords are matched again before the terms box is cleared, so each refusal has a
        // single cause.
        type(screen, R.id.ETRetypePassword, "ani12345");
        ((CheckBox) screen.findViewById(R.id.CBTos)).setChecked(false);
        screen.findViewById(R.id.BTSignUp).performClick();
        assertEquals(screen.getString(R.string.ErrTOSAgrement), ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.CBTos)).setChecked(true);
        // The test treats this phone as already registered. No message is asserted for it, only
        // that the code panel stays GONE and the latest toast is no longer the terms one.
        type(screen, R.id.ETPhone, "081234567890");
        screen.findViewById(R.id.BTSignUp).performClick();
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.RLActivateAccount).getVisibility());
        assertNotEquals(screen.getString(R.string.ErrTOSAgrement), ShadowToast.getTextOfLatestToast());
    }

    /** The account chooser cancelled, so no e-mail: the form is refused as incomplete. */
    @Test
    public void refusedWithoutAnAccount() {
        SignIn signIn = open(SignIn.class, new Intent(app, SignIn.class));
        signIn.findViewById(R.id.BTSignUp).performClick();
        SignUp screen = follow(signIn, SignUp.class);
        // SignUp starts the chooser for a result as it opens; answering RESULT_CANCELED with no
        // data leaves the e-mail empty.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        type(screen, R.id.ETName, "Ani Lestari");
        type(screen, R.id.ETPassword, "ani12345");
        type(screen, R.id.ETRetypePassword, "ani12345");
        // Every other field is valid, so ErrFormEmpty can only come from the missing e-mail.
        type(screen, R.id.ETPhone, "081298765432");
        ((CheckBox) screen.findViewById(R.id.CBTos)).setChecked(true);
        screen.findViewById(R.id.BTSignUp).performClick();
        assertEquals(screen.getString(R.string.ErrFormEmpty), ShadowToast.getTextOfLatestToast());
    }

    /** On the code step an empty or wrong code is refused, and Back asks before going back to SignIn. */
    @Test
    public void codeStepRefusesEmptyOrWrongCode() {
        SignUp screen = fill("081298765432", "ani12345");
        screen.findViewById(R.id.BTSignUp).performClick();
        idle();
        String code = smsCode();
        // The code was only read, not typed, so the field is still empty here.
        screen.findViewById(R.id.BTActivation).performClick();
        assertEquals(screen.getString(R.string.ErrOTPEmpty), ShadowToast.getTextOfLatestToast());
        // Builds a six-digit code that is always wrong: one more, wrapped at a million and
        // zero-padded, so 123456 becomes 123457 and 999999 becomes 000000.
        type(screen, R.id.ETCodeActivation, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        screen.findViewById(R.id.BTActivation).performClick();
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.onBackPressed();
        // Back does not leave at once: it raises an alert whose message is SignUpCancel, and
        // SignIn is started only after confirm().
        assertEquals(screen.getString(R.string.SignUpCancel), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        assertEquals(SignIn.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** SignUp opened from SignIn, its form filled as a new user does. */
    private SignUp fill(String phone, String password) {
        SignIn signIn = open(SignIn.class, new Intent(app, SignIn.class));
        signIn.findViewById(R.id.BTSignUp).performClick();
        SignUp screen = follow(signIn, SignUp.class);
        // chooseAccount takes the chooser SignUp started on opening, so it must run before any
        // other start-for-result is read.
        chooseAccount(screen, "ani@example.com");
        assertEquals("ani@example.com", ((EditText) screen.findViewById(R.id.ETEmail)).getText().toString());
        assertFalse(screen.findViewById(R.id.ETEmail).isEnabled());
        type(screen, R.id.ETName, "Ani Lestari");
        type(screen, R.id.ETPassword, password);
        type(screen, R.id.ETRetypePassword, password);
        type(screen, R.id.ETPhone, phone);
        ((CheckBox) screen.findViewById(R.id.CBTos)).setChecked(true);
        // Drops the starts recorded so far (SignUp and the chooser), so a later
        // getNextStartedActivity returns only starts from the step under test.
        shadowOf(app).clearNextStartedActivities();
        return screen;
    }

    /** Answers the account chooser the screen started last with the device's Google account. */
    static void chooseAccount(Activity screen, String email) {
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The reply carries the address under KEY_ACCOUNT_NAME, the extra AccountManager's chooser
        // result uses.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        idle();
    }

    /** The code of the latest SMS (the Firebase stand-in shows it as a notification). */
    static String smsCode() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String code = null;
        // Every notification is scanned and each match overwrites code, so the last matching one
        // in the list wins.
        for (Notification sms : shadowOf(notifications).getAllNotifications()) {
            // String.valueOf turns a missing text into the word null, which holds no digits, so
            // such notifications are skipped. find takes the first run of six digits, so a text
            // with 081298765432 before the code would yield 081298.
            Matcher digits = Pattern.compile("\\d{6}").matcher(String.valueOf(sms.extras.getCharSequence(Notification.EXTRA_TEXT)));
            if (digits.find()) code = digits.group();
        }
        assertNotNull("no SMS", code);
        return code;
    }
}
