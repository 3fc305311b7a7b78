/*
 * Covers the account screens reached from Setting: a profile edit whose phone change is confirmed
 * by SMS, a password change, and the session ending when the server refuses it. Every test signs
 * in, opens Setting and follows the link it taps, so EditAccount starts from the intent Setting
 * builds. Success is judged from outside the screen: by Setting being started, by the session
 * fields in DatabaseHelper, and by signing in again through SignIn with the new credentials.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.SignInTest.type;
import static com.lordedor.jakintat.SignUpTest.chooseAccount;
import static com.lordedor.jakintat.SignUpTest.smsCode;
import static com.lordedor.jakintat.SignInTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.listeners.ApiClient;
import app.listeners.DatabaseHelper;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, jobs 6, 7 and 11: edit profile, change password, and signed out by the server. */
public class EditAccountTest extends AppTest {

    /** Name, e-mail and a new phone confirmed by its SMS code: saved on the server and in the session; back to Setting. */
    @Test
    public void editsProfileWithANewPhone() {
        EditAccount screen = fromSetting(R.id.TVEditAccount);
        // chooseAccount answers the account picker the screen launches, supplying the e-mail.
        chooseAccount(screen, "budi.baru@example.com");
        type(screen, R.id.ETName, "Budi Baru");
        type(screen, R.id.ETPhone, "081311112222");
        screen.findViewById(R.id.BTSaveEditAccount).performClick();
        // A changed phone raises a confirmation first. Only after confirm() and the server reply
        // does the SMS code panel become visible.
        assertEquals(screen.getString(R.string.EditAccountPhoneChangeDialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.RLActivatePhone).getVisibility());
        type(screen, R.id.ETCodeActivation, smsCode());
        screen.findViewById(R.id.BTActivation).performClick();
        idle();
        assertEquals(Setting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Index 2 of the session settings holds the display name.
        assertEquals("Budi Baru", new DatabaseHelper(app).getSettings()[2]);
        // Signing in with the new phone and the old password proves the server stored the change.
        assertSignsIn("081311112222", "rahasia123");
    }

    /** The account chooser cancelled, so no e-mail: saving is refused as an incomplete form. */
    @Test
    public void refusedWithoutAnAccount() {
        EditAccount screen = fromSetting(R.id.TVEditAccount);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Cancelling the picker leaves the e-mail empty, so saving toasts the incomplete-form
        // message.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        type(screen, R.id.ETName, "Budi Baru");
        screen.findViewById(R.id.BTSaveEditAccount).performClick();
        assertEquals(screen.getString(R.string.EditAccountEmptyForm), ShadowToast.getTextOfLatestToast());
    }

    /** A retyped password that differs is refused; a matching one is saved on the server; back to Setting. */
    @Test
    public void changesPassword() {
        EditAccount screen = fromSetting(R.id.TVChangePassword);
        // Clearing started activities lets the mismatch step assert that nothing new launched.
        shadowOf(app).clearNextStartedActivities();
        type(screen, R.id.ETPassword, "baru12345");
        type(screen, R.id.ETRetypePassword, "baru54321");
        screen.findViewById(R.id.BTSaveChangePassword).performClick();
        assertEquals(screen.getString(R.string.ErrPasswordMismatch), ShadowToast.getTextOfLatestToast());
        // A mismatch is caught locally, with a toast and no navigation.
        assertNull(shadowOf(screen).getNextStartedActivity());
        type(screen, R.id.ETRetypePassword, "baru12345");
        screen.findViewById(R.id.BTSaveChangePassword).performClick();
        idle();
        assertEquals(screen.getString(R.string.ChangePasswordSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(Setting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertSignsIn("081234567890", "baru12345");
    }

    /** The user signs in on another phone, so this session ends: the server answers res_code 9, the session is cleared, Main opens. */
    @Test
    public void signedOutByTheServer() throws Exception {
        EditAccount screen = fromSetting(R.id.TVChangePassword);
        // A second sign-in for the same account, sent straight through ApiClient, makes the server
        // refuse the token this screen still holds. The request path is passed as it stands.
        MultipartEntity otherPhone = new MultipartEntity();
        otherPhone.addPart("username", new StringBody("081234567890"));
        otherPhone.addPart("password", new StringBody("rahasia123"));
        new ApiClient(app).postRequest("?cmd=agshgdter45dghc", otherPhone);
        type(screen, R.id.ETPassword, "baru12345");
        type(screen, R.id.ETRetypePassword, "baru12345");
        screen.findViewById(R.id.BTSaveChangePassword).performClick();
        idle();
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        DatabaseHelper db = new DatabaseHelper(app);
        // After the forced sign-out, the user state is 1 and the id and token fields are both
        // reset to the string 0.
        assertEquals(1, db.getUserState());
        assertEquals("0", db.getSettings()[0]);
        assertEquals("0", db.getSettings()[1]);
    }

    /** Signed in, Setting opened, and the account page opened from it. */
    private EditAccount fromSetting(int link) {
        // follow turns the activity that Setting starts into a live EditAccount.
        signIn();
        Setting setting = open(Setting.class, new Intent(app, Setting.class));
        setting.findViewById(link).performClick();
        return follow(setting, EditAccount.class);
    }

    private void assertSignsIn(String phone, String password) {
        // Opens a fresh SignIn; reaching Home means the server accepted this phone and password.
        SignIn screen = open(SignIn.class, new Intent(app, SignIn.class));
        type(screen, R.id.ETUsername, phone);
        type(screen, R.id.ETPassword, password);
        screen.findViewById(R.id.BTSignIn).performClick();
        idle();
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
