/*
 * Base for the Robolectric tests. Before each test, setUpPhone starts and resets the RideServer,
 * runs AsyncTask work on the calling thread, grants permissions and gives every location provider
 * the same fix. The static helpers open screens, follow the one a screen started and run due
 * main-thread work, and signIn drives the real sign-in form.
 */
package com.lordedor.jakintat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import app.server.RideServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What a phone gives the app in every test: the stand-in server with its seed, location on near the seeded drivers,
 * the permissions granted when asked, and background tasks run in turn; and the seeded user's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The coordinates every location provider reports, set in setUpPhone.
     */
    public static final double LATITUDE = -8.6563, LONGITUDE = 115.2166;

    protected RideServer server;
    protected Application app;

    @Before
    public void setUpPhone() {
        server = RideServer.start();
        // reset runs for every test, so each test starts from the same server data whatever
        // earlier tests changed.
        server.reset();
        // Background work then runs inside execute itself, but results posted to the main looper
        // still need idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so screens that check these permissions go on without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // All three providers are enabled with the same last known location, so a screen finds it
        // whichever provider it asks.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(LATITUDE);
            here.setLongitude(LONGITUDE);
            shadowOf(locations).setProviderEnabled(provider, true);
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen as the system does for the intent, and lets it settle. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible; idle
        // then runs the work those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that the given one started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent or a different screen fails the test, naming the expected screen and
        // what was started.
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError(screen.getSimpleName() + " not started, but " + next);
        }
        // The started intent itself is reused, so its extras reach the new screen.
        return open(screen, next);
    }

    /** Signs the seeded user (081234567890) in on SignIn, as the user does; returns SignIn, which has started Home. */
    public SignIn signIn() {
        SignIn screen = open(SignIn.class, new Intent(app, SignIn.class));
        ((EditText) screen.findViewById(R.id.ETUsername)).setText("081234567890");
        ((EditText) screen.findViewById(R.id.ETPassword)).setText("rahasia123");
        // The real button runs the screen's own checks and server call; idle lets the reply and
        // the start of Home finish.
        screen.findViewById(R.id.BTSignIn).performClick();
        idle();
        return screen;
    }
}
