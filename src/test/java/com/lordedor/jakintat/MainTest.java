/*
 * Drives Main from a cold start through its first dialogs and gates, and checks where it routes
 * next. The gates are the language dialog, the location-permission gate, the location-provider
 * gate and the restart after a crash. Each test opens Main with an explicit intent and answers the
 * latest dialog by item position. It then reads the activity Main started from its shadow. routed
 * is used wherever routing runs on a MainStartThread, because the started activity only appears
 * once that thread ends and the main looper has run. The crash test swaps the process-wide default
 * uncaught handler, so it restores the saved one in finally.
 */
package com.lordedor.jakintat;

import static com.lordedor.jakintat.SignInTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import app.listeners.DatabaseHelper;
import app.listeners.MainStartThread;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, jobs 1 and 2 (and issue 2's first test): the start at Main, its gates, and the crash report. */
public class MainTest extends AppTest {

    /** A fresh install (data.db copied: no language, state 0) asks for the language, stores it and routes to SignIn. */
    @Test
    public void freshInstallAsksTheLanguageThenRoutesToSignIn() throws Exception {
        // The language dialog is expected as soon as Main opens, so the latest dialog is taken
        // straight away.
        Main main = open(Main.class, new Intent(app, Main.class));
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.DialogOpsiLanguageTitle), shadowOf(languages).getTitle());
        // Item 1 is the second entry; the asserts below expect it stored as language 2 and applied
        // as the default locale "en".
        shadowOf(languages).clickOnItem(1);
        // Reading the started activity before routed has waited would find none, since routing
        // happens after the start thread ends.
        assertEquals(SignIn.class.getName(), routed(main).getComponent().getClassName());
        // A new DatabaseHelper reads the value back from storage, which shows the choice was
        // persisted and not only held by Main.
        assertEquals(2, new DatabaseHelper(app).getLanguage());
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    /** Location refused: its explanation asks again; refused again with no explanation left, the app closes. */
    @Test
    public void permissionGateExplainsThenCloses() {
        // The denial is set before Main opens, so the gate is met on the first start.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Main main = open(Main.class, new Intent(app, Main.class));
        // Item 0 clears the language dialog, which still comes first; only after it does Main
        // request location.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // With a rationale available, the next denial shows the explanation dialog instead of
        // closing the app.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // The callback is called directly with the permissions just requested and a denial,
        // standing in for the system's answer.
        main.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.MainDialogReqPermissionLocation), shadowOf(why).getMessage());
        // The last request object is kept so that assertNotSame can show that confirming the
        // explanation made a new request.
        Object first = shadowOf(main).getLastRequestedPermission();
        confirm();
        assertNotSame(first, shadowOf(main).getLastRequestedPermission());
        // With no rationale left, the second denial takes the closing path: a denied toast and
        // finish().
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        main.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.MainToastPermissionDenied), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    /** Location off: Main asks to turn it on, and Yes opens the location settings. */
    @Test
    public void gpsGateOpensTheLocationSettings() {
        // Both the GPS and the network provider are switched off, so no location source is on when
        // Main checks.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Main main = open(Main.class, new Intent(app, Main.class));
        // As in the permission test, item 0 answers the language dialog; the location dialog then
        // becomes the latest.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.MainDialogActivateGPS), shadowOf(gps).getMessage());
        confirm();
        // Yes only starts an intent carrying the settings action, so the action is what is
        // compared; Main also finishes itself.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
    }

    /** A crash on a screen restarts the app at Main, which sends the report (tipe 41) and routes on. */
    @Test
    public void crashIsReportedThenRoutedOn() {
        // Opening a screen installs the app's crash handler process-wide, so the previous handler
        // is kept to put back afterwards.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        SignIn screen = open(SignIn.class, new Intent(app, SignIn.class));
        try {
            // The handler is called directly with a known message, so nothing is actually thrown
            // and the report text can be matched exactly.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("broken here"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // follow takes the activity the handler started and expects it to be Main.
        Main main = follow(screen, Main.class);
        assertEquals(1, server.errorReports().size());
        // The report is form-encoded: "41: ", the class name, ':' as %3A and spaces as '+', so
        // "broken here" becomes "broken+here"; ".*" allows the rest, and the report itself is the
        // failure message.
        assertTrue(server.errorReports().get(0), server.errorReports().get(0).matches("41: java\\.lang\\.IllegalStateException%3A\\+broken\\+here.*"));
        assertEquals(SignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen Main routed to, once its start thread has run. */
    static Intent routed(Main main) throws InterruptedException {
        // The start thread cannot be reached through Main, so every live thread is scanned; join
        // returns after 10 s even if the thread is still running, and the asserts then fail.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MainStartThread) thread.join(10000);
        }
        // idle runs what was posted back to the main looper, including the call that starts the
        // next screen.
        idle();
        return shadowOf(main).getNextStartedActivity();
    }
}
