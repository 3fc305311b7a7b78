/*
 * Robolectric tests for ChooseDriver in the three modes its mode extra selects. Mode 1 lists
 * drivers near the pickup point, mode 2 lists those subscribed to in the local DatabaseHelper
 * store, and mode 3 reads a driver's QR code from the camera preview. A choice comes back as
 * RESULT_OK with id_driver_rec and nama_driver_rec. When nothing can be listed, the chooser closes
 * with a toast; a refused code leaves the result RESULT_CANCELED. The show helper fakes the
 * camera: it raises the preview surface, draws a QR code into a synthetic frame and passes the
 * frame to the preview callback.
 */
package com.lordedor.jakintat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.listeners.DatabaseHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, job 6: a driver chosen from the nearby or subscribed list, or by the QR code on the driver. */
public class ChooseDriverTest extends AppTest {

    /** The intent ServiceRide's driver option builds (request 3), here for a driver type and mode. */
    private ChooseDriver choose(int mode, int type, double latitude, double longitude) {
        // Every chooser here opens signed in, with a radius extra of 10.
        signIn();
        return open(ChooseDriver.class, new Intent(app, ChooseDriver.class).putExtra("mode", mode).putExtra("tipe_driver", type)
                .putExtra("from_latitude", latitude).putExtra("from_longitude", longitude).putExtra("radius", 10));
    }

    /** Nearby motorbike drivers, nearest first, with their photos; the one tapped goes back to the order. */
    @Test
    public void picksANearbyDriver() {
        ChooseDriver screen = choose(1, 1, LATITUDE, LONGITUDE);
        ListView list = screen.findViewById(R.id.LIDriver);
        // A ListView in Robolectric creates no row views until populateItems lays them out, so
        // getChildAt would return null without it.
        shadowOf(list).populateItems();
        assertEquals("Made Wirawan", name(list, 0));
        assertEquals("Ketut Arsana", name(list, 1));
        assertEquals("Wayan Sudarsa", name(list, 2));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.IVFotoDriver)).getDrawable());
        // Tapping row 1 returns the second-nearest driver; the id comes back as a string extra.
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("2", shadowOf(screen).getResultIntent().getStringExtra("id_driver_rec"));
        assertEquals("Ketut Arsana", shadowOf(screen).getResultIntent().getStringExtra("nama_driver_rec"));
    }

    /** A row's button subscribes to its driver, who is then the only one in the subscribed list; again, it unsubscribes. Back closes. */
    @Test
    public void subscribesToADriver() {
        ChooseDriver screen = choose(1, 1, LATITUDE, LONGITUDE);
        ListView list = screen.findViewById(R.id.LIDriver);
        shadowOf(list).populateItems();
        // The subscribe button on row 1 stores that driver's id in the local keyword list, which
        // keywords() reads back joined with colons.
        list.getChildAt(1).findViewById(R.id.IVSubscribe).performClick();
        assertEquals("2", keywords());
        // A second chooser in mode 2 reads the subscribed list from that store, so it shows only
        // the driver just subscribed.
        ChooseDriver subscribed = open(ChooseDriver.class, new Intent(app, ChooseDriver.class).putExtra("mode", 2).putExtra("tipe_driver", 1)
                .putExtra("radius", 10));
        ListView rows = subscribed.findViewById(R.id.LIDriver);
        shadowOf(rows).populateItems();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Ketut Arsana", name(rows, 0));
        // The same button on the first screen toggles the subscription off, leaving no keywords at
        // all.
        list.getChildAt(1).findViewById(R.id.IVSubscribe).performClick();
        assertEquals("null", keywords());
        subscribed.findViewById(R.id.inc_header).findViewById(R.id.BTBack).performClick();
        assertTrue(subscribed.isFinishing());
    }

    /** No subscribed driver, or none near the pickup: a message, and the chooser closes with nothing. */
    @Test
    public void closesWhenNoDriverToList() {
        // Mode 2 with nothing subscribed closes at once with a toast and a canceled result.
        ChooseDriver subscribed = choose(2, 1, LATITUDE, LONGITUDE);
        assertEquals(subscribed.getString(R.string.OthersNoDriverSubscribed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(subscribed).getResultCode());
        assertTrue(subscribed.isFinishing());
        // In mode 1, a pickup far from every fake driver gives the no-near-driver toast and the
        // chooser closes.
        ChooseDriver far = open(ChooseDriver.class, new Intent(app, ChooseDriver.class).putExtra("mode", 1).putExtra("tipe_driver", 1)
                .putExtra("from_latitude", -6.1754).putExtra("from_longitude", 106.8272).putExtra("radius", 10));
        assertEquals(far.getString(R.string.OthersNoNearDriver), ShadowToast.getTextOfLatestToast());
        assertTrue(far.isFinishing());
    }

    /** The camera sees a car driver's QR code: the taxi order gets that driver. */
    @Test
    public void scansADriversCode() {
        // Mode 3 with driver type 2 accepts a code belonging to a driver of that type.
        ChooseDriver screen = choose(3, 2, LATITUDE, LONGITUDE);
        show(screen, "DRV-4");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("4", shadowOf(screen).getResultIntent().getStringExtra("id_driver_rec"));
        assertEquals("Nyoman Putra", shadowOf(screen).getResultIntent().getStringExtra("nama_driver_rec"));
    }

    /** A motorbike ride refuses a car driver's code, and an unknown code is refused by the server. */
    @Test
    public void refusesAWrongCode() {
        ChooseDriver screen = choose(3, 1, LATITUDE, LONGITUDE);
        // The same code against type 1 is refused on the spot by its type, and no result is set.
        show(screen, "DRV-4");
        assertEquals(screen.getString(R.string.ChooseDriverWrongType), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // With no pickup coordinates, an unknown code is sent to the server, whose message is
        // shown before the chooser closes.
        ChooseDriver other = open(ChooseDriver.class, new Intent(app, ChooseDriver.class).putExtra("mode", 3).putExtra("tipe_driver", 1));
        show(other, "DRV-99");
        assertEquals("Kode QR driver tidak dikenali", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }

    /** The preview surface comes up, and the camera hands the scanner a frame showing the code. */
    static void show(ChooseDriver screen, String code) {
        SurfaceView preview = screen.findViewById(R.id.camerapreview);
        // The fake surface holder never calls its callbacks itself; firing surfaceCreated lets the
        // screen start the camera preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        int width = 640, height = 480;
        // An NV21 preview frame holds width*height luminance bytes plus half as many chroma bytes,
        // so 640x480 needs 460800 bytes; filling with 255 makes the luminance plane white.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        try {
            BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    // Dark modules become luminance 0, shifted 120 columns and 40 rows so the
                    // 400x400 code sits centred in the frame (120+400+120 = 640, 40+400+40 = 480).
                    if (qr.get(x, y)) frame[(y + 40) * width + x + 120] = 0;
                }
            }
        } catch (Exception e) {
            // QR encoding throws a checked exception; wrapping it in an AssertionError fails the
            // test.
            throw new AssertionError(e);
        }
        // The shadow of the screen's camera field delivers the frame to its preview callback; idle
        // then lets the decode and any server answer arrive.
        shadowOf(screen.camera).invokePreviewCallback(frame);
        idle();
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.TVNamaDriver)).getText().toString();
    }

    /** The subscribed drivers in the local store. */
    private String keywords() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDatabase();
        String[] keywords = db.getKeywords();
        db.close();
        // A null keyword array becomes the text "null", so a test can assert that no subscription
        // remains.
        return keywords == null ? "null" : String.join(":", keywords);
    }
}
