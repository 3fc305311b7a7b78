/*
 * Prepares the host and launches the launcher activity. For each text in the tap property it then
 * taps that text and shows the result. show is the only place the session advances: it idles the
 * main looper while real time passes, then builds each activity started meanwhile until none is
 * left. show and tap look at the same window, the latest dialog if still showing or else the
 * activity's own. A tap that finds nothing, or finds only views with no click listener, is not
 * followed by a show.
 */
package com.lordedor.jakintat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import app.server.RideServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a start: the stand-in server on 127.0.0.1, a phone with location on and the permissions granted
 * when asked, and the app launched at its launcher entry (Main). Prints the texts of the screen that shows and writes a
 * PNG of it to target/screen.png. -Dtap="A,B" taps those texts one after another, printing each screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        RideServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // These are granted before launch, so the app's permission checks pass at once instead of
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE);
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-8.6563);
        here.setLongitude(115.2166);
        // Both providers are on and hold the same fix, so the app gets this point whichever one it
        // asks.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locations).setProviderEnabled(provider, true);
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Main.class, launcher).setup().get();
        screen = show(screen);
        // With no property the split gives one empty string, which is skipped, as are empty
        // entries such as the middle one in A,,B.
        for (String text : System.getProperty("tap", "").split(",")) {
            if (!text.isEmpty() && tap(screen, text)) {
                screen = show(screen);
            }
        }
    }

    /** Settles the app, follows a started activity, prints what shows and writes its picture. */
    private Activity show(Activity screen) throws Exception {
        // Fifty rounds of idling with 100 ms sleeps give work on other threads about five seconds
        // of real time to post back to the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        // An activity built here can start another as it sets up, so starts are followed until
        // none is pending. Each hop gets only one idle.
        while (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, hence the isShowing check before it is
        // preferred over the activity.
        View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + (view != screen.getWindow().getDecorView() ? " (dialog)" : ""));
        print(view);
        // createBitmap throws on a zero size, as before layout, so each side is at least 1 pixel.
        Bitmap picture = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // Each call overwrites target/screen.png, so only the last screen is kept. The target
        // folder must exist, or the stream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return screen;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and fields are TextViews too, so their labels and contents print.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Taps the view or list item showing the text, in the dialog on top or else the screen. */
    private static boolean tap(Activity screen, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        return tap(top, text);
    }

    private static boolean tap(View view, String text) {
        // The whole text must match, case and all. Views are searched depth-first, and the first
        // one whose tap succeeds wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Only a TextView directly inside a list is treated as a row; one nested deeper in a
            // row layout gets performClick instead.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                return list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
            // performClick is false when no click listener ran, and then the search goes on to
            // later matches.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
