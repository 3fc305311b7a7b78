/*
 * Lets the user pick a driver in one of three ways, chosen by the "mode" intent extra: nearby
 * drivers (1), drivers whose ids are stored as keywords (2), or a scanned QR code (3). Modes 1 and
 * 2 run LoadDriversTask, which posts the user's position, radius and keyword list and builds the
 * drivers array. populateDriverList then drops out-of-range entries and shows the rest sorted.
 * Mode 3 asks for camera permission, sets up the ZBar scanner and opens the camera through the
 * SurfaceHolder callbacks, and SelectDriverTask posts qrCode to the server. Failures end with
 * RESULT_CANCELED; a QR match of the right driver type returns RESULT_OK with the driver's id and
 * name.
 */
package com.lordedor.jakintat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.listeners.ApiClient;
import app.listeners.BackClickListener;
import app.listeners.CrashHandler;
import app.listeners.DatabaseHelper;
import app.listeners.DriverComparator;
import app.listeners.DriverItemClickListener;
import app.listeners.LoadingClickListener;
import app.listeners.PreviewCallback;
import app.listeners.SubscribeClickListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Public fields are the shared state: the background tasks, the adapter and the listener objects
 * built with this activity all read them through the outer instance.
 */
public class ChooseDriver
extends AppCompatActivity
implements SurfaceHolder.Callback {
    public ListView driverList;
    public TextView noteView;
    public RelativeLayout loadingLayout;
    public ApiClient apiClient = new ApiClient(this);
    public String lang;
    /**
     * Each use below wraps a single query in its own openDatabase/close pair, so no connection
     * stays open between steps.
     */
    public DatabaseHelper database = new DatabaseHelper(this);
    /**
     * Null means there is no list. LoadDriversTask fills it, and populateDriverList compacts it to
     * in-range drivers or resets it to null.
     */
    public Driver[] drivers = null;
    public Camera camera;
    public SurfaceHolder surfaceHolder;
    public ImageScanner scanner;
    /**
     * Sent as the qr_code part by SelectDriverTask, so it must hold the scanned value before that
     * task runs.
     */
    public String qrCode = "";
    public String idUser;
    public String token;
    /**
     * Degrees. A zero in either coordinate counts as missing, both here and when distances are
     * computed.
     */
    public double fromLatitude;
    public double fromLongitude = 0.0;
    /**
     * Whole kilometres, compared against each driver's distance truncated to whole kilometres.
     */
    public int radius;
    public int mode;
    /**
     * Colon-terminated keyword list in mode 2, empty in mode 1, and left null in mode 3, where
     * LoadDriversTask does not run.
     */
    public String driverRec;
    /**
     * Defaults to 1 when the intent lacks the extra; SelectDriverTask rejects a scanned driver
     * whose server type differs.
     */
    public int tipeDriver = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first so that any failure later in setup is already routed to the crash
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        this.setContentView(R.layout.choose_driver_layout);
        // A createDatabase failure is ignored, and the openDatabase calls below proceed anyway.
        try {
            this.database.createDatabase();
        }
        catch (Exception exception) {
        }
        Intent intent = this.getIntent();
        this.fromLatitude = intent.getDoubleExtra("from_latitude", 0.0);
        this.fromLongitude = intent.getDoubleExtra("from_longitude", 0.0);
        this.mode = intent.getIntExtra("mode", 0);
        this.radius = intent.getIntExtra("radius", 0);
        this.tipeDriver = intent.getIntExtra("tipe_driver", 1);
        this.database.openDatabase();
        // Index 0 is the user id, 1 the token, and 3 and 4 the stored coordinates.
        String[] user = this.database.getSettings();
        this.database.close();
        this.idUser = user[0];
        this.token = user[1];
        // If either intent coordinate is zero, both are replaced by the stored ones, e.g. a stored
        // "-6200000" becomes -6.2 degrees.
        if (this.fromLatitude == 0.0 || this.fromLongitude == 0.0) {
            // Stored coordinates are in micro-degrees
            this.fromLatitude = Double.parseDouble(user[3]) / 1000000.0;
            this.fromLongitude = Double.parseDouble(user[4]) / 1000000.0;
        }
        this.database.openDatabase();
        // Language code "2" selects English; any other value selects the "in" locale.
        this.lang = String.valueOf(this.database.getLanguage());
        this.database.close();
        // Applied before the string array is read, so the header title comes from the chosen
        // locale.
        this.setLocale(this.lang.equals("2") ? "en" : "in");
        RelativeLayout header = (RelativeLayout)this.findViewById(R.id.inc_header);
        TextView headerTitle = (TextView)header.findViewById(R.id.TVJudul);
        headerTitle.setSelected(true);
        // The array needs at least four entries: index 1 is the default title, 2 is used for mode
        // 2 and 3 for mode 3.
        String[] opsiJudul = this.getResources().getStringArray(R.array.ArrayOpsiDriver);
        headerTitle.setText(opsiJudul[1]);
        if (this.mode == 2) {
            headerTitle.setText(opsiJudul[2]);
        } else if (this.mode == 3) {
            headerTitle.setText(opsiJudul[3]);
        }
        ((ImageButton)header.findViewById(R.id.BTBack)).setOnClickListener(new BackClickListener(this));
        this.driverList = (ListView)this.findViewById(R.id.LIDriver);
        this.noteView = (TextView)this.findViewById(R.id.TVNote);
        this.loadingLayout = (RelativeLayout)this.findViewById(R.id.DialogLoading);
        this.loadingLayout.setOnClickListener(new LoadingClickListener(this));
        int currentMode = this.mode;
        // Mode 1 sends an empty driverRec, so the request is filtered only by position, radius and
        // driver type.
        if (currentMode == 1) {
            this.driverRec = "";
            this.driverList.setVisibility(View.VISIBLE);
            new LoadDriversTask().execute(new String[0]);
            return;
        }
        if (currentMode == 2) {
            try {
                this.driverRec = "";
                this.database.openDatabase();
                // A null result cancels with a toast. A non-null empty array still loads, with an
                // empty driverRec.
                String[] keywords = this.database.getKeywords();
                this.database.close();
                if (keywords != null) {
                    for (String keyword : keywords) {
                        // Appends each keyword followed by a colon, e.g. {"12","34"} gives
                        // "12:34:".
                        this.driverRec = String.format("%s%s:", this.driverRec, keyword);
                    }
                    this.driverList.setVisibility(View.VISIBLE);
                    new LoadDriversTask().execute(new String[0]);
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.OthersNoDriverSubscribed), Toast.LENGTH_LONG).show();
                    this.finishWithCancel();
                }
            }
            catch (Exception exception) {
            }
            return;
        }
        // Any mode other than 1, 2 or 3 leaves only the header shown.
        if (currentMode != 3) return;
        this.startCameraScan();
    }

    /**
     * Ends with RESULT_CANCELED. Every failure path and the back button end here.
     */
    public final void finishWithCancel() {
        // Carries no extras, so the caller learns only that nothing was chosen.
        Intent intent = new Intent();
        this.setResult(RESULT_CANCELED, intent);
        this.finish();
    }

    /**
     * An empty code returns without change. Otherwise the default locale and the base resources
     * get a fresh Configuration holding just that locale, and errors are ignored.
     */
    public final void setLocale(String localeValue) {
        try {
            if (localeValue.equalsIgnoreCase("")) {
                return;
            }
            Locale locale = new Locale(localeValue);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
            return;
        }
        catch (Exception e2) {
            return;
        }
    }

    /**
     * Request code 1 is matched in onRequestPermissionsResult, which calls back here once the user
     * grants the permission.
     */
    public final void startCameraScan() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        // initScanner catches its own exceptions by toasting and cancelling, so after such a
        // failure the preview setup below still runs.
        try {
            this.initScanner();
        }
        catch (Exception e2) {
            try {
                Toast.makeText(this, this.getResources().getString(R.string.ChooseDriverCantScan), Toast.LENGTH_LONG).show();
                this.finishWithCancel();
            }
            catch (Exception exception) {
                Toast.makeText(this, this.getResources().getString(R.string.ChooseDriverCantScan), Toast.LENGTH_LONG).show();
                this.finishWithCancel();
                return;
            }
        }
        try {
            this.noteView.setVisibility(View.VISIBLE);
            this.getWindow().setFormat(PixelFormat.UNKNOWN);
            SurfaceView cameraPreview = (SurfaceView)this.findViewById(R.id.camerapreview);
            cameraPreview.setVisibility(View.VISIBLE);
            // Registering this activity as the callback is what later triggers surfaceCreated,
            // which opens the camera once the surface exists.
            this.surfaceHolder = cameraPreview.getHolder();
            this.surfaceHolder.addCallback(this);
            // Older Android versions require push buffers for a camera preview surface.
            this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        catch (Exception e3) {
            Toast.makeText(this, this.getResources().getString(R.string.ChooseDriverCantScan), Toast.LENGTH_LONG).show();
            this.finishWithCancel();
        }
    }

    /**
     * Two passes: the first counts drivers with a non-empty distance, the second copies them. For
     * example, five drivers with two out of range yield a three-element array. If none remain,
     * drivers becomes null and the screen cancels with a "no near driver" toast.
     */
    public final void populateDriverList() {
        try {
            if (this.drivers != null) {
                // Keep only drivers within the radius (those with a distance text)
                int driverCount = 0;
                for (Driver driver : this.drivers) {
                    // An empty distance marks a driver beyond the radius, or one measured when the
                    // start coordinates were zero, so such drivers are never listed.
                    if (driver.distance.equals("")) continue;
                    ++driverCount;
                }
                if (driverCount > 0) {
                    Driver[] temp = new Driver[driverCount];
                    int filledIndex = 0;
                    for (Driver driver : this.drivers) {
                        if (driver.distance.equals("")) continue;
                        temp[filledIndex++] = driver;
                    }
                    this.drivers = new Driver[driverCount];
                    System.arraycopy(temp, 0, this.drivers, 0, filledIndex);
                } else {
                    this.drivers = null;
                }
            }
            if (this.drivers != null) {
                DriverAdapter driverAdapter = new DriverAdapter(this, R.layout.inc_row_driver, this.drivers);
                // ArrayAdapter wraps the array with Arrays.asList, so sorting reorders
                // this.drivers itself. getView reads rows from that array by position, which keeps
                // rows in sorted order.
                driverAdapter.sort(new DriverComparator(this));
                this.driverList.setAdapter(driverAdapter);
                this.driverList.setOnItemClickListener(new DriverItemClickListener(this));
            } else {
                this.driverList.setAdapter(null);
                Toast.makeText(this, this.getResources().getString(R.string.OthersNoNearDriver), Toast.LENGTH_LONG).show();
                this.finishWithCancel();
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * The null check makes repeat calls harmless. Both onStop and surfaceCreated call it, and it
     * clears the preview callback before stopping the preview.
     */
    public final void releaseCamera() {
        try {
            if (this.camera != null) {
                this.camera.setPreviewCallback(null);
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }
            return;
        }
        catch (Exception e2) {
            return;
        }
    }

    @SuppressLint(value={"InlinedApi"})
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.camera != null) {
            try {
                this.camera.setPreviewDisplay(this.surfaceHolder);
                this.camera.startPreview();
            }
            catch (IOException exception) {
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // No null check here: if onStop already released the camera, the NullPointerException is
        // caught and the method returns.
        try {
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
            return;
        }
        catch (Exception e2) {
            return;
        }
    }

    @Override
    public void onBackPressed() {
        this.finishWithCancel();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Frees any camera still held before Camera.open, which fails while another handle is
            // open. On failure the method returns and the preview stays blank.
            this.releaseCamera();
            this.camera = Camera.open();
            // Rotates the preview 90 degrees for portrait display.
            this.camera.setDisplayOrientation(90);
        }
        catch (Exception e2) {
            return;
        }
        try {
            // If the device rejects continuous-picture focus, the exception is ignored and
            // scanning continues with the default focus mode.
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFocusMode("continuous-picture");
            this.camera.setParameters(parameters);
        }
        catch (Exception exception) {
        }
        try {
            // The preview callback is attached last, so frames reach it only after orientation and
            // focus are set.
            this.camera.setPreviewCallback(new PreviewCallback(this));
        }
        catch (Exception e3) {
            try {
                Toast.makeText(this, this.getResources().getString(R.string.ChooseDriverCantScan), Toast.LENGTH_LONG).show();
                this.finishWithCancel();
            }
            catch (Exception exception) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled. An empty grant array, as when the dialog is dismissed,
        // is treated as a denial and cancels.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.startCameraScan();
            } else {
                this.finishWithCancel();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here frees the camera while the screen is hidden; surfaceCreated reopens it
        // when the surface is recreated.
        this.releaseCamera();
    }

    public final void initScanner() {
        try {
            this.scanner = new ImageScanner();
            this.scanner.setConfig(0, 256, 3);
            this.scanner.setConfig(0, 257, 3);
            // Disable all symbologies, then enable QR codes only
            int[] symbols = new int[]{Symbol.QRCODE};
            this.scanner.setConfig(0, 0, 0);
            for (int symbol : symbols) {
                this.scanner.setConfig(symbol, 0, 1);
            }
        }
        catch (Exception e2) {
            Toast.makeText(this, this.getResources().getString(R.string.ChooseDriverCantScan), Toast.LENGTH_LONG).show();
            this.finishWithCancel();
        }
    }

    /**
     * onPreExecute shows the loading overlay. doInBackground posts the query and fills the drivers
     * field directly. onPostExecute hides the overlay and calls populateDriverList on the UI
     * thread; the returned string itself is not used there.
     */
    @SuppressLint(value={"StaticFieldLeak"})
    private class LoadDriversTask
    extends AsyncTask<String, String, String> {
        public LoadDriversTask() {
        }

        protected void onPreExecute() {
            ChooseDriver.this.loadingLayout.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String ... params) {
            String str = "";
            try {
                MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                request.addPart("id_user", new StringBody(ChooseDriver.this.idUser));
                request.addPart("token", new StringBody(ChooseDriver.this.token));
                // Coordinates go out as truncated integer micro-degrees, e.g. 106.8456 becomes
                // 106845600.
                request.addPart("latitude", new StringBody(String.valueOf((int)(ChooseDriver.this.fromLatitude * 1000000.0))));
                request.addPart("longitude", new StringBody(String.valueOf((int)(ChooseDriver.this.fromLongitude * 1000000.0))));
                request.addPart("radius", new StringBody(String.valueOf(ChooseDriver.this.radius)));
                request.addPart("tipe_driver", new StringBody(String.valueOf(ChooseDriver.this.tipeDriver)));
                request.addPart("driver_rec", new StringBody(ChooseDriver.this.driverRec));
                request.addPart("lang", new StringBody(ChooseDriver.this.lang));
                str = ChooseDriver.this.apiClient.postRequest("?cmd=nncbvdfgs42sgbx", request);
                try {
                    JSONObject json = new JSONObject(str);
                    // Without a data_driver key, drivers keeps its previous value, null on first
                    // load, so populateDriverList reports no drivers.
                    if (json.has("data_driver")) {
                        JSONArray items = json.getJSONArray("data_driver");
                        if (items.length() != 0) {
                            ChooseDriver.this.drivers = new Driver[items.length()];
                            for (int i = 0; i < items.length(); ++i) {
                                String id_driver = items.getJSONObject(i).getString("id_driver");
                                String nama = items.getJSONObject(i).getString("nama");
                                // Vehicle text is the jeken value followed by the nopol value in
                                // parentheses.
                                String kendaraan = items.getJSONObject(i).getString("jeken") + " (" + items.getJSONObject(i).getString("nopol") + ")";
                                String score = items.getJSONObject(i).getString("score");
                                String latitude = items.getJSONObject(i).getString("latitude");
                                String longitude = items.getJSONObject(i).getString("longitude");
                                double last_lat = Double.parseDouble(latitude) / 1000000.0;
                                double last_long = Double.parseDouble(longitude) / 1000000.0;
                                String distance = "";
                                String sort_index = "";
                                Bitmap photo = null;
                                ChooseDriver.this.database.openDatabase();
                                // A non-zero result shows the subscribe-on icon in the row.
                                int subscribed = ChooseDriver.this.database.containsKeyword(id_driver);
                                ChooseDriver.this.database.close();
                                int meter = 0;
                                // Distance is computed only when both start coordinates are
                                // non-zero; otherwise meter stays 0 and distance stays empty, so
                                // the driver is dropped later.
                                if (ChooseDriver.this.fromLatitude != 0.0 && ChooseDriver.this.fromLongitude != 0.0) {
                                    Location myLoc = new Location("gps");
                                    Location carLoc = new Location("gps");
                                    myLoc.setLatitude(ChooseDriver.this.fromLatitude);
                                    myLoc.setLongitude(ChooseDriver.this.fromLongitude);
                                    carLoc.setLatitude(last_lat);
                                    carLoc.setLongitude(last_long);
                                    float distance_meters = myLoc.distanceTo(carLoc);
                                    float distance_km = distance_meters / 1000.0f;
                                    // Despite its name, meter holds whole kilometres truncated,
                                    // e.g. 2.7 km gives 2.
                                    meter = (int)distance_km;
                                    // The display form drops trailing zeros, e.g. "2.7 Km". The
                                    // sort key is zero-padded, e.g. "002.70", so text order
                                    // matches numeric order below 1000 km.
                                    DecimalFormat df = new DecimalFormat("###.#");
                                    DecimalFormat sortFormat = new DecimalFormat("000.00");
                                    distance = df.format(distance_km) + " Km";
                                    sort_index = sortFormat.format(distance_km);
                                }
                                // Keeps drivers whose truncated km is below the radius. With
                                // radius 3, 2.9 km (2) is kept, while 3.4 km (3) is cleared.
                                if (meter <= ChooseDriver.this.radius - 1) {
                                    // Photos are fetched on this background thread and only for
                                    // in-range drivers; the user id and token travel in the query
                                    // string.
                                    photo = ChooseDriver.this.apiClient.loadImage(0, id_driver, "?cmd=mmxnhdj67sfdgxb&id_user=" + ChooseDriver.this.idUser + "&token=" + ChooseDriver.this.token + "&id_driver=" + id_driver);
                                } else {
                                    // Clearing distance marks the driver for removal in
                                    // populateDriverList.
                                    distance = "";
                                }
                                ChooseDriver.this.drivers[i] = new Driver(id_driver, nama, kendaraan, score, distance, sort_index, photo, subscribed);
                            }
                        } else {
                            ChooseDriver.this.drivers = null;
                        }
                    }
                }
                catch (Exception exception) {
                }
                return str;
            }
            catch (Exception e2) {
                return str;
            }
        }

        protected void onPostExecute(String str) {
            try {
                ChooseDriver.this.loadingLayout.setVisibility(View.GONE);
                ChooseDriver.this.populateDriverList();
            }
            catch (Exception exception) {
            }
        }
    }

    /**
     * Posts the scanned qrCode with the user's credentials, then branches on the server's res_code
     * on the UI thread.
     */
    @SuppressLint(value={"StaticFieldLeak"})
    public class SelectDriverTask
    extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            ChooseDriver.this.loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String ... params) {
            String response = "";
            try {
                MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                request.addPart("id_user", new StringBody(ChooseDriver.this.idUser));
                request.addPart("token", new StringBody(ChooseDriver.this.token));
                request.addPart("qr_code", new StringBody(ChooseDriver.this.qrCode));
                request.addPart("lang", new StringBody(ChooseDriver.this.lang));
                response = ChooseDriver.this.apiClient.postRequest("?cmd=oopdghbc56sdfgb", request);
            }
            catch (Exception e2) {
            }
            // On a network error the empty response makes JSONObject throw in onPostExecute. That
            // exception is caught after the overlay is hidden, leaving the screen open.
            return response;
        }

        @Override
        protected void onPostExecute(String str) {
            try {
                ChooseDriver.this.loadingLayout.setVisibility(View.GONE);
                JSONObject json = new JSONObject(str);
                if (json.has("res_code")) {
                    Intent data;
                    String name;
                    String id_driver;
                    // Codes other than 0, 1 and 9 only hide the overlay, and the activity stays
                    // open.
                    int res_code = Integer.parseInt(json.getString("res_code"));
                    switch (res_code) {
                        case 0: {
                            Toast.makeText(ChooseDriver.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                            ChooseDriver.this.finishWithCancel();
                            break;
                        }
                        case 1: {
                            id_driver = json.getString("id_driver");
                            name = json.getString("name");
                            int tipe_driver = Integer.parseInt(json.getString("tipe"));
                            // A driver of another type finishes with RESULT_CANCELED and a toast
                            // instead of returning its id.
                            if (tipe_driver == ChooseDriver.this.tipeDriver) {
                                data = new Intent();
                                data.putExtra("id_driver_rec", id_driver);
                                data.putExtra("nama_driver_rec", name);
                                ChooseDriver.this.setResult(RESULT_OK, data);
                            } else {
                                Toast.makeText(ChooseDriver.this, ChooseDriver.this.getResources().getString(R.string.ChooseDriverWrongType), Toast.LENGTH_LONG).show();
                                data = new Intent();
                                ChooseDriver.this.setResult(RESULT_CANCELED, data);
                            }
                            ChooseDriver.this.finish();
                            break;
                        }
                        case 9: {
                            // Session rejected: reset stored login and return to the main screen
                            ChooseDriver.this.database.openDatabase();
                            ChooseDriver.this.database.setUserState("1");
                            ChooseDriver.this.database.close();
                            ChooseDriver.this.database.openDatabase();
                            ChooseDriver.this.database.updateSettingsTriple("0", "0", "0");
                            ChooseDriver.this.database.close();
                            Toast.makeText(ChooseDriver.this, json.getString("res_message"), Toast.LENGTH_LONG).show();
                            // Starts Main before finishing, so the user lands on the main screen
                            // rather than the caller.
                            data = new Intent(ChooseDriver.this, Main.class);
                            ChooseDriver.this.startActivity(data);
                            ChooseDriver.this.finish();
                            break;
                        }
                    }
                }
            }
            catch (Exception exception) {
            }
        }
    }

    /**
     * Uses the view-holder pattern. A row and its subscribe listener are created once per inflated
     * view, and the holder is tagged on both the row and the button so recycled rows and clicks
     * can find their views.
     */
    public class DriverAdapter
    extends ArrayAdapter<Driver> {
        public Context context;
        public int layoutId;
        public Driver[] items;

        public DriverAdapter(Context context, int layoutResourceId, Driver[] items) {
            super(context, layoutResourceId, items);
            this.layoutId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        public View getView(int position, View view, ViewGroup parent) {
            View row = view;
            ViewHolder holder = null;
            if (row == null) {
                // The context must be an Activity for this cast; ChooseDriver passes itself.
                row = ((Activity)this.context).getLayoutInflater().inflate(this.layoutId, parent, false);
                holder = new ViewHolder();
                holder.photoView = (ImageView)row.findViewById(R.id.IVFotoDriver);
                holder.nameView = (TextView)row.findViewById(R.id.TVNamaDriver);
                holder.vehicleView = (TextView)row.findViewById(R.id.TVKendaraan);
                holder.scoreView = (TextView)row.findViewById(R.id.TVScore);
                holder.distanceView = (TextView)row.findViewById(R.id.TVJarak);
                holder.subscribeButton = (ImageView)row.findViewById(R.id.IVSubscribe);
                holder.subscribeButton.setOnClickListener(new SubscribeClickListener(this));
                holder.subscribeButton.setTag(holder);
                row.setTag(holder);
            } else {
                holder = (ViewHolder)row.getTag();
            }
            // Reads the backing array by position, the same array that the adapter's sort
            // reorders.
            Driver item = this.items[position];
            holder.photoView.setImageBitmap(item.photo);
            holder.nameView.setText(item.name);
            holder.vehicleView.setText(item.vehicle);
            holder.scoreView.setText(item.score);
            holder.distanceView.setText(item.distance);
            if (item.subscribed == 0) {
                holder.subscribeButton.setImageResource(R.mipmap.bt_subscribe_off);
            } else {
                holder.subscribeButton.setImageResource(R.mipmap.bt_subscribe_on);
            }
            // Mode stays fixed after onCreate, so buttons hidden in recycled rows never need to be
            // shown again.
            if (ChooseDriver.this.mode == 2) {
                holder.subscribeButton.setVisibility(View.GONE);
            }
            return row;
        }

        public class ViewHolder {
            public ImageView photoView;
            public TextView nameView;
            public TextView vehicleView;
            public TextView scoreView;
            public TextView distanceView;
            public ImageView subscribeButton;

            public ViewHolder() {
            }
        }

    }

    /**
     * Plain record for one list row. An empty distance means out of range or not measured, and
     * sortKey holds the zero-padded km text.
     */
    public class Driver {
        public String idDriver;
        public String name;
        public String vehicle;
        public String score;
        public String distance;
        public String sortKey;
        public Bitmap photo;
        public int subscribed;

        public Driver(String id_driver, String name, String vehicle, String score, String distance, String sortKey, Bitmap photo, int subscribed) {
            this.idDriver = id_driver;
            this.name = name;
            this.vehicle = vehicle;
            this.score = score;
            this.distance = distance;
            this.sortKey = sortKey;
            this.photo = photo;
            this.subscribed = subscribed;
        }
    }

}
